/*
 * Drives the customer-service screen end to end under Robolectric against the test server that
 * SupportTest provides. The screen is opened from the SDK or the wrapper, history is paged, media
 * is picked through a fake content provider, messages are sent with attachments, form checks run,
 * and a video is played. Media lists content Uris by name and size through its query, while their
 * bytes come from the shadow ContentResolver, so pick() can answer the activity's picker request
 * with them. The helpers read the message list by binding rows by hand and use waitFor for the
 * asynchronous server round trips.
 */
package com.velvonex.customer.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.jz3d.sdk.api.SdkApiBase;
import com.velvonex.customer.R;
import com.velvonex.customer.activity.CustomerActivity;
import com.velvonex.customer.activity.PicPreActivity;
import com.velvonex.customer.activity.VideoPlayActivity;
import com.velvonex.customer.adapter.GridImageAdapter;
import com.velvonex.customer.widget.library.ByRecyclerView;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.utils.FileUtils;
import com.velvonex.testing.SupportTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerViewTest extends SupportTest {

    /** The device's media store as a picker hands it out: content Uris with a name, a size and the bytes. */
    public static class Media extends ContentProvider {
        static final String AUTHORITY = "media.test";
        /**
         * Static and shared by every test in the JVM, keyed by the Uri's last path segment, so a
         * later put with the same name replaces the size.
         */
        static final Map<String, Long> SIZES = new HashMap<>();

        /**
         * The listed size is at least the byte count: put("a.jpg", new byte[1], 0) lists 1, while
         * a larger size lets a test claim a big file without allocating it.
         */
        static Uri put(String name, byte[] bytes, long size) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            SIZES.put(name, Math.max(size, bytes.length));
            // Only the shadow resolver serves the bytes; the provider itself only answers queries.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE});
            // Unknown names give an empty cursor, not null; a name put straight into SIZES is
            // listed even though no stream exists for it.
            if (SIZES.containsKey(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"", uri.getLastPathSegment(), SIZES.get(uri.getLastPathSegment())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void registerMedia() {
        // Runs before each test so that queries for the media.test authority reach Media.
        Robolectric.setupContentProvider(Media.class, Media.AUTHORITY);
    }

    /** Opens customer service as the game does and waits for the first page. */
    private static CustomerActivity openCustomer() {
        // Robolectric records the start instead of launching, so the recorded intent is used to
        // build the activity by hand.
        VelvonexSDK.newInstance().gotoCustomer(null);
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, started(CustomerActivity.class)).setup().get();
        // The page loads asynchronously; even with no history the list gets the welcome row, so a
        // count above 0 ends the wait in both cases.
        waitFor("first page", () -> messages(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static ByRecyclerView messages(Activity activity) {
        return activity.findViewById(R.id.jh_recyclerView);
    }

    /** The row at a position as the message list binds it. */
    private static View row(Activity activity, int position) {
        RecyclerView list = messages(activity);
        // Creating and binding a holder directly renders any position, on screen or not; view type
        // 0 is used for every row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String rowText(Activity activity, int position) {
        View row = row(activity, position);
        TextView custom = row.findViewById(R.id.jh_custom_msg);
        // A row shows either the support side (the custom layout is visible) or the user side, and
        // the text is read from whichever is showing.
        return row.findViewById(R.id.jh_custom_layout).getVisibility() == View.VISIBLE ? custom.getText().toString()
                : ((TextView) row.findViewById(R.id.jh_user_msg)).getText().toString();
    }

    /** Whether the server still flags unread support replies, asked through the SDK's own request. */
    private static boolean unread() {
        // Starts at -1 so waitFor can tell that a reply came; the method returns true only for
        // reply code 0.
        AtomicInteger code = new AtomicInteger(-1);
        VelvonexHttpHelper.getInstance().getCustomerMsgStatus((c, s) -> code.set(c));
        waitFor("stats", () -> code.get() >= 0);
        return code.get() == 0;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(Activity activity) {
        ByRecyclerView list = messages(activity);
        list.scrollToPosition(0);
        // Idling applies the scroll before the gesture, so the list is at its top when the finger
        // lands.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The pull is 200 dp in pixels, so the distance is the same on every density: at density 2
        // the finger moves 400 pixels, 200 at the first move.
        float pull = 200 * activity.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + pull / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + pull, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
    }

    /** Adds media through the add button's popup and the picker's result. */
    private static void pick(CustomerActivity activity, Uri... uris) {
        // The add button opens a popup, and its picture item starts the picker for a result, which
        // this helper answers itself.
        activity.findViewById(R.id.jh_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.jh_tv_pic).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The first Uri always goes in the data; with more than one, every Uri, the first one
        // included, also goes into ClipData.
        Intent result = new Intent().setData(uris[0]);
        if (uris.length > 1) {
            ClipData clip = ClipData.newRawUri("media", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result.setClipData(clip);
        }
        // Hands the result to the activity as if the picker had returned RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static int attachments(Activity activity) {
        // Counts the picked items in the adapter's data, not its item count.
        return ((GridImageAdapter) ((RecyclerView) activity.findViewById(R.id.jh_recycler))
                .getAdapter()).getData().size();
    }

    @Test
    public void wrapperOpensCustomerServiceWithTheReportedRole() {
        logIn();
        // Reports a role with roleId r7; the next call carries another playerId, and the test
        // expects the started intent to hold r7.
        SdkApiBase.getInstance().extraAPI(101, "{\"uServerId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r7\","
                + "\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"roleCreateTime\":\"1\",\"serverTime\":\"1\","
                + "\"remainGold\":\"0\",\"remainGoldBind\":\"0\"}");
        SdkApiBase.getInstance().extraAPI(4003, "{\"playerId\":\"other\",\"serverId\":\"s2\",\"serverName\":\"Two\","
                + "\"playerName\":\"Bob\",\"playerLevel\":\"9\",\"accountId\":\"a1\"}");
        Intent intent = started(CustomerActivity.class);
        assertNotNull(intent);
        RoleInfo role = (RoleInfo) intent.getBundleExtra("custom").getSerializable("role_info");
        assertEquals("r7", role.getRoleId());
        // Building from the recorded intent shows that the activity starts with these extras and
        // shows its confirm button.
        assertNotNull(Robolectric.buildActivity(CustomerActivity.class, intent).setup().get().findViewById(R.id.jh_confirm));
    }

    @Test
    public void historyPagesOldestFirstWithWelcomeWhenEmpty() {
        String uid = logIn();
        CustomerActivity empty = openCustomer();
        // With no messages the list still has one row, the welcome string.
        assertEquals(1, messages(empty).getAdapter().getItemCount());
        assertEquals(text(R.string.jh_customer_msg), rowText(empty, 0));
        empty.finish();

        // Five support replies set the unread flag; the first page holds the newest four, oldest
        // first, so reply 2 is at the top and reply 5 at the bottom.
        for (int i = 1; i <= 5; i++) {
            server.supportReply(uid, "reply " + i);
        }
        assertTrue(unread());
        CustomerActivity activity = openCustomer();
        assertEquals(4, messages(activity).getAdapter().getItemCount());
        assertEquals("reply 2", rowText(activity, 0));
        assertEquals("reply 5", rowText(activity, 3));
        // Opening the screen clears the server's unread flag, but only asynchronously.
        waitFor("stats reset", () -> !unread());

        // The pull loads the older page, only reply 1, giving 5 rows with reply 1 on top.
        pullDown(activity);
        waitFor("older page", () -> messages(activity).getAdapter().getItemCount() == 5);
        assertEquals("reply 1", rowText(activity, 0));
        // Nothing older is left, so after the looper settles the count stays 5.
        pullDown(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, messages(activity).getAdapter().getItemCount());

        // Scrolling far past the bottom reloads the first page, which brings back the newest four
        // with reply 2 on top.
        messages(activity).scrollBy(0, 100000);
        waitFor("first page again", () -> messages(activity).getAdapter().getItemCount() == 4);
        assertEquals("reply 2", rowText(activity, 0));
    }

    @Test
    public void sendsAMessageWithAPictureAndAVideo() throws Exception {
        logIn();
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        byte[] video = "video bytes".getBytes(StandardCharsets.UTF_8);
        // A size of 0 makes Media list the byte count.
        Uri pictureUri = Media.put("shot.png", picture, 0);
        Uri videoUri = Media.put("clip.mp4", video, 0);
        CustomerActivity activity = openCustomer();
        // Confirm opens the feedback form.
        activity.findViewById(R.id.jh_confirm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jh_feedback_layout).getVisibility());
        pick(activity, pictureUri, videoUri);
        assertEquals(2, attachments(activity));
        ((EditText) activity.findViewById(R.id.jh_et_content)).setText("my purchase is missing");
        activity.findViewById(R.id.jh_submit).performClick();

        // Two rows means the welcome row plus the sent message; the form then closes and its
        // attachments are cleared.
        waitFor("sent", () -> messages(activity).getAdapter().getItemCount() == 2);
        assertEquals(text(R.string.jh_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals("my purchase is missing", rowText(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.jh_feedback_layout).getVisibility());
        assertEquals(0, attachments(activity));

        // The sent row lists both attachments; clicking the first opens a picture preview whose
        // URL must serve exactly the picked bytes.
        RecyclerView icons = row(activity, 1).findViewById(R.id.jh_user_recycler);
        assertEquals(2, icons.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = icons.getAdapter().createViewHolder(icons, 0);
        icons.getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.jh_icon).performClick();
        String pictureUrl = started(PicPreActivity.class).getStringExtra("picUrl");
        try (InputStream in = new URL(pictureUrl).openStream()) {
            assertArrayEquals(picture, readAll(in));
        }

        // Read again from a fresh binding, because row() builds a new holder on every call.
        icons = row(activity, 1).findViewById(R.id.jh_user_recycler);
        RecyclerView.ViewHolder second = icons.getAdapter().createViewHolder(icons, 0);
        icons.getAdapter().bindViewHolder(second, 1);
        second.itemView.findViewById(R.id.jh_icon).performClick();
        Intent play = started(VideoPlayActivity.class);
        try (InputStream in = new URL(play.getStringExtra("videoUrl")).openStream()) {
            assertArrayEquals(video, readAll(in));
        }
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        // The player shows a dialog until playback prepares or fails; firing the view's error
        // listener must dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The stand-in bytes are no playable video: the player reports an error.
        VideoView view = player.findViewById(R.id.jh_video_view);
        assertNotNull(shadowOf(view).getOnErrorListener());
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPictureThatCannotBeReadFailsTheMessage() {
        logIn();
        // The store still lists the picture, but its bytes are gone (deleted after it was picked).
        Media.SIZES.put("gone.jpg", 1L);
        CustomerActivity activity = openCustomer();
        activity.findViewById(R.id.jh_confirm).performClick();
        pick(activity, Uri.parse("content://" + Media.AUTHORITY + "/gone.jpg"));
        ((EditText) activity.findViewById(R.id.jh_et_content)).setText("my purchase is missing");
        activity.findViewById(R.id.jh_submit).performClick();

        waitFor("failure", () -> text(R.string.jh_feedback_fair).equals(ShadowToast.getTextOfLatestToast()));
        // The failed send leaves only the welcome row and keeps the attachment in the form.
        assertEquals(1, messages(activity).getAdapter().getItemCount());
        assertEquals(1, attachments(activity));
    }

    @Test
    public void aUriTheStoreDoesNotListGivesNoFile() {
        // Media gives an empty cursor for this name, and getFileFromContentUri must then return
        // null.
        assertNull(FileUtils.getFileFromContentUri(Uri.parse("content://" + Media.AUTHORITY + "/unknown.jpg")));
    }

    @Test
    public void videoPlaysAgainWhenResumedAfterAPause() {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUrl", "http://127.0.0.1/clip.mp4");
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        VideoView view = player.get().findViewById(R.id.jh_video_view);
        assertTrue(view.isPlaying());
        // Partly covered, e.g. by a system dialog: paused but not stopped.
        player.pause().resume();
        // Resume must start playback again after the pause.
        assertTrue(view.isPlaying());
    }

    @Test
    public void formChecksShowTheirMessages() throws Exception {
        logIn();
        CustomerActivity activity = openCustomer();
        activity.findViewById(R.id.jh_confirm).performClick();
        // Empty text gives the tip toast.
        activity.findViewById(R.id.jh_submit).performClick();
        assertEquals(text(R.string.jh_feedback_tip), ShadowToast.getTextOfLatestToast());
        EditText content = activity.findViewById(R.id.jh_et_content);
        // Filling new char[201] with x gives 201 characters, enough to trigger the too-long toast.
        content.setText(new String(new char[201]).replace('\0', 'x'));
        activity.findViewById(R.id.jh_submit).performClick();
        assertEquals(text(R.string.jh_feedback_tip_max), ShadowToast.getTextOfLatestToast());

        // Media lists 6 MiB plus one byte while holding only one, which is over the picture limit:
        // a toast appears and nothing is attached.
        pick(activity, Media.put("huge.jpg", new byte[1], 6L * 1024 * 1024 + 1));
        assertEquals(text(R.string.jh_customer_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, attachments(activity));
        // Pictures named in capitals, gifs and webps are pictures too, with the picture limit.
        long big = 6L * 1024 * 1024 + 1;
        pick(activity, Media.put("huge.PNG", new byte[1], big), Media.put("huge.gif", new byte[1], big),
                Media.put("huge.webp", new byte[1], big));
        assertEquals(0, attachments(activity));
        Uri a = Media.put("a.jpg", new byte[1], 0);
        // Six Uris, a.jpg twice and one video among them, leave four attachments, the count the
        // last test treats as a full list.
        pick(activity, a, a, Media.put("b.jpg", new byte[1], 0), Media.put("c.mp4", new byte[1], 0),
                Media.put("d.jpg", new byte[1], 0), Media.put("e.jpg", new byte[1], 0));
        assertEquals(4, attachments(activity));

        // Back with an open form asks to discard it; confirming clears the text and attachments
        // and hides the form, while the activity stays open.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.jh_customer_close_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", content.getText().toString());
        assertEquals(0, attachments(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.jh_feedback_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletingFromAFullAttachmentListNotifiesTheAddCell() {
        logIn();
        CustomerActivity activity = openCustomer();
        activity.findViewById(R.id.jh_confirm).performClick();
        pick(activity, Media.put("p1.jpg", new byte[1], 0), Media.put("p2.jpg", new byte[1], 0),
                Media.put("p3.jpg", new byte[1], 0), Media.put("p4.jpg", new byte[1], 0));
        GridImageAdapter adapter = (GridImageAdapter) ((RecyclerView) activity.findViewById(R.id.jh_recycler)).getAdapter();
        // The count a list view keeps from the adapter's notifications.
        int[] notified = {adapter.getItemCount()};
        // Each insert adds and each remove subtracts, so after delete(0) the count matches
        // getItemCount only if every row that appeared or vanished was announced, the add cell
        // included.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified[0] -= count;
            }
        });
        adapter.delete(0);
        assertEquals(3, attachments(activity));
        assertEquals(adapter.getItemCount(), notified[0]);
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports no more bytes.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
