/*
 * Immutable holder for one message: its id, title, body and create_time, all kept as the strings
 * received.
 */
package bike.school.com.xiaoan.entity;

/**
 * One message of the user's message list.
 */
public class MsgList {
    private String n_id;
    private String title;
    private String content;
    private String create_time;

    /**
     * The fields are set only here; the class has no setters.
     */
    public MsgList(String n_id, String title, String content, String create_time) {
        this.n_id = n_id;
        this.title = title;
        this.content = content;
        this.create_time = create_time;
    }

    public String getN_id() {
        return n_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
