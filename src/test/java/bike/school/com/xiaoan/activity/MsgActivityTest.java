/*
 * Tests MsgActivity's message list for 13800000001, whose account holds three messages: listing,
 * deleting a row through its slide-out menu, and pull to refresh. Each wait checks both the
 * adapter count and the laid-out children, because rows are read through getChildAt and would be
 * missing until layout catches up.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Messages, slide-out delete and refresh. */
public class MsgActivityTest extends AppTest {

    /**
     * Reads the title of the row laid out at that position; it throws if fewer rows are laid out,
     * hence the waits on getChildCount.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_msg_title)).getText().toString();
    }

    @Test
    public void listsDeletesAndRefreshes() {
        login("13800000001");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.msg_mytrip);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("还车提醒", title(list, 0));
        assertEquals("充值活动", title(list, 1));

        // The row's menu slides out on a swipe; its delete view is then tapped.
        list.getChildAt(0).scrollBy(10000, 0);
        click(list.getChildAt(0).findViewById(R.id.item_sliding));
        // After the delete both the adapter and the layout must drop to two rows, with the second
        // message moved up.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("充值活动", title(list, 0));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.msg_swplayout);
        // setRefreshing stands for the pull gesture; onRefresh must end it once the reload is in,
        // and the deleted message must stay gone.
        swipe.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("充值活动", activity.messages.get(0).getTitle());
    }

    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        login("13800000001");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.msg_mytrip);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // The second row's delete is tapped before the first one's answer comes in.
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).scrollBy(10000, 0);
            click(list.getChildAt(row).findViewById(R.id.item_sliding));
        }
        // With the first two rows deleted, only the third message may remain, which shows each
        // answer removed the row it was tapped on.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("欢迎使用校园单车", title(list, 0));
    }
}
