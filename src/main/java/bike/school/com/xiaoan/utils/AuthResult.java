/*
 * Reads resultStatus directly and scans the "&"-separated result text for a result_code pair; both
 * values are then available through the getters.
 */
package bike.school.com.xiaoan.utils;

import java.util.Map;

/**
 * The Alipay auth answer: resultStatus plus result_code read from the "&"-joined result text,
 * with the quotes around values removed when asked.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without a result entry, only resultStatus is set and resultCode stays null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // If several pairs match, the last one wins; with removeBrackets, a quoted code such
            // as "200" becomes 200 without the quotes.
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replace("\"", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
