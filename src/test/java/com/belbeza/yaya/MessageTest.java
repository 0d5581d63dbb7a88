/*
 * Robolectric tests of the message center and of the message list for one category, run against
 * messages seeded on the stub server. Each test logs in as a tourist, seeds messages, and launches
 * MessageCenterActivity. It then launches MessageListActivity from the very intent the center
 * started, so the list sees exactly the extras the center sent. Deletions are checked again on a
 * freshly launched screen, so the result comes from reloaded data rather than the old adapter.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.activity.MessageCenterActivity;
import com.belbeza.yaya.activity.MessageListActivity;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.h5.H5Activity;

import org.junit.Test;

public class MessageTest extends AppTestBase {

    @Test
    public void aCategoryListsPageByPageMarksReadAndDeletesOne() {
        String token = loginAsTourist();
        // One message of type 1 goes in first, so the unread count below can show that opening
        // type 3 leaves the other category unread.
        server.addMessage(token, 1, "订单已发货");
        for (int i = 1; i <= 12; i++) {
            server.addMessage(token, 3, "系统消息" + i);
        }
        MessageCenterActivity center = launch(MessageCenterActivity.class);
        // The test relies on the category rows being ordered so that the type-3 row is the second
        // child.
        View system = ((RecyclerView) center.findViewById(R.id.recycler_message)).getChildAt(1);
        assertEquals("系统消息", text(system, R.id.tv_title));
        assertEquals("12", text(system, R.id.tv_num));
        // The summary shows the last message added, number 12.
        assertEquals("系统消息12", text(system, R.id.tv_contents));
        click(system.findViewById(R.id.fl_holder));
        Intent intent = startedBy(center);
        // The default 0 makes a missing extra fail this check.
        assertEquals(3, intent.getIntExtra("message_type", 0));

        MessageListActivity list = launch(MessageListActivity.class, intent);
        RecyclerView messages = list.findViewById(R.id.recycler_message_list);
        // The first page holds 10 of the 12 messages, and the adapter has one further item.
        assertEquals(10 + 1, messages.getAdapter().getItemCount());
        View newest = messages.getChildAt(0);
        assertEquals("系统消息12", text(newest, R.id.tv_content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_new).getVisibility());
        // Opening the list read the category; the order message stays unread.
        assertEquals(1, server.unreadMessages(token));
        // Scrolling to position 10, the extra item after the first page, is expected to load the
        // next page; 12 + 1 afterwards means the remaining 2 messages were appended.
        messages.smoothScrollToPosition(10);
        settle();
        assertEquals(12 + 1, messages.getAdapter().getItemCount());

        // Back at the top, so child 0 is the newest message again before the long press.
        messages.scrollToPosition(0);
        settle();
        messages.getChildAt(0).performLongClick();
        // Confirming the dialog deletes message 12, so message 11 moves to the top.
        click(dialog(list, NormalDialogFragment.class).getView().findViewById(R.id.tv_positive));
        assertEquals("系统消息11", text(messages.getChildAt(0), R.id.tv_content));
        list = launch(MessageListActivity.class, intent);
        assertEquals("系统消息11", text(((RecyclerView) list.findViewById(R.id.recycler_message_list)).getChildAt(0), R.id.tv_content));
    }

    @Test
    public void aMessageOpensItsTargetAndACategoryIsCleared() {
        String token = loginAsTourist();
        // The fourth argument is the message's link; the assertions below expect H5Activity to
        // receive it without the innerpage: prefix.
        server.addMessage(token, 3, "新活动上线", "innerpage:pkdetail.html?pkid=3");
        MessageCenterActivity center = launch(MessageCenterActivity.class);
        View row = ((RecyclerView) center.findViewById(R.id.recycler_message)).getChildAt(0);
        click(row.findViewById(R.id.fl_holder));
        MessageListActivity list = launch(MessageListActivity.class, startedBy(center));
        View message = ((RecyclerView) list.findViewById(R.id.recycler_message_list)).getChildAt(0);
        assertEquals("新活动上线", text(message, R.id.tv_content));
        // Clicking the text area opens the link and also marks the message read, which hides its
        // new marker.
        click(message.findViewById(R.id.fl_textmsg_holder));
        Intent page = startedBy(list);
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("pkdetail.html?pkid=3", page.getStringExtra("open_app_from_brower"));
        assertEquals(View.GONE, message.findViewById(R.id.iv_new).getVisibility());

        // The long press is on the center's category row, so confirming deletes the whole category
        // and the center falls back to its empty text.
        row.performLongClick();
        click(dialog(center, NormalDialogFragment.class).getView().findViewById(R.id.tv_positive));
        assertEquals("暂无消息", text(center, R.id.tv_refresh));
        assertEquals("暂无消息", text(launch(MessageCenterActivity.class), R.id.tv_refresh));
    }
}
