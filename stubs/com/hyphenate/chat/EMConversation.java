// Stand-in for hyphenate-chat 3.9.2's EMConversation. The served AAR's classes do not load on
// this JVM: com.hyphenate.chat.EMBase, its superclass, fails Java 17's bytecode verifier
// ("Expecting a stackmap frame"). The app only names this type, and no chat server is here, so
// no conversation is ever made.
package com.hyphenate.chat;

/**
 * One chat conversation (none exist here).
 */
public class EMConversation {
}
