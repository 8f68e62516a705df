/*
 * Checks that WebActivity loads, for each "urls" code, an address whose page from the test server
 * carries the expected heading. Robolectric's WebView only records the last URL it was given, so
 * the test opens that URL itself over HTTPS and searches the body for the h2 with the page's
 * title.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.http.app.DefaultParamsBuilder;

/** The help page for each code, as the server serves it. */
public class WebActivityTest extends AppTest {

    @Test
    public void loadsThePageOfEachCode() throws Exception {
        String[][] pages = {{"1002", "保险说明"}, {"1003", "计费规则"}, {"1004", "用户指南"},
                {"1005", "关于我们"}, {"1006", "余额说明"}, {"2001", "暂停说明"}};
        for (String[] page : pages) {
            Intent intent = new Intent(app, WebActivity.class).putExtra("urls", page[0]);
            WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            String url = shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
            // The WebView cannot fetch here; fetch its address through the same proxy, taking the
            // stand-in's certificate as xUtils does.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(DefaultParamsBuilder.getTrustAllSSLSocketFactory());
            // A status other than 200 fails the test before the body is read.
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + page[1] + "</h2>"));
            }
        }
    }
}
