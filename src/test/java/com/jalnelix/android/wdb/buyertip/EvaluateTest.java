/*
 * Robolectric tests for the review page, from loading order data through stars, text limits,
 * picture choosing, filter editing, drag reordering and publishing, to the handoff to the share
 * screen. Each test opens the page with string extras and drives it with clicks and synthesized
 * touch events. idle() runs pending work, and the tests check views, the next started activity,
 * EvaluateTracker.ACTION_EVALUATED broadcasts and what BuyerTipsServer recorded. Screens started
 * for a result are played out by answer(), which builds the target from the page's own request
 * intent and feeds its result back. Picture tests write PNG files and point the chooser at them
 * through a system property cleared after each test.
 */
package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.buyertip.activity.evaluate.EvaluateActivity;
import com.jalnelix.android.wdb.buyertip.activity.evaluate.EvaluateShareActivity;
import com.jalnelix.android.wdb.buyertip.activity.evaluate.ImageAdapter;
import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.lib.imagefilter.core.FilterItemBean;
import com.qualator.lib.imagefilter.core.ImageFilterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import buyertip.util.EvaluateTracker;
import server.BuyerTipsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends ScreenTestBase {

    /**
     * Gives each test fresh folders that are removed afterwards, so chosen pictures never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void noChooserFolder() {
        // choosePictures sets this property; clearing it keeps one test's folder from being
        // offered in the next.
        System.clearProperty("buyertip.chooser.dir");
    }

    /** Opens the review page by class, with the parameters as the host passes them (string extras). */
    private static EvaluateActivity openEvaluate(String... params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
        // Arguments are read as key/value pairs: ("orderId", "9001001", "itemId", "200103") gives
        // two string extras, and an odd count fails on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            intent.putExtra(params[i], params[i + 1]);
        }
        return open(EvaluateActivity.class, intent);
    }

    /** Puts count small PNG files in the chooser's folder, taps the add button and returns the chooser's answer. */
    private List<File> choosePictures(EvaluateActivity page, View addButton, int count) throws IOException {
        // A new folder per call, so the second call in a test offers only its own files, not the
        // earlier ones.
        File dir = folder.newFolder();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "p" + i + ".png");
            // An 8x8 image with one red pixel at column i % 8, so up to eight files differ in
            // content; p9 gets column 1 like p1.
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i % 8, 0, 0xFF0000);
            ImageIO.write(image, "png", file);
            files.add(file);
        }
        // Set before the click, so the chooser started by it is pointed at this folder.
        System.setProperty("buyertip.chooser.dir", dir.getPath());
        addButton.performClick();
        answer(page, ImageGridActivity.class);
        return files;
    }

    /** Runs the screen the page started for a result and hands its result back to the page. */
    private static void answer(Activity page, Class<? extends Activity> type) {
        // This takes the recorded request off the queue, so each request can be answered only
        // once, and the wrong screen type fails the test.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // Only create() runs, so the result handed back is whatever the screen set during
        // onCreate.
        Activity screen = Robolectric.buildActivity(type, request.intent).create().get();
        // The result is delivered against the original request intent, which lets the page match
        // it to its request code.
        shadowOf(page).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work the page posts after taking the result, such as refreshing the grid.
        idle();
    }

    private static RecyclerView grid(EvaluateActivity page) {
        return page.findViewById(R.id.image_choose);
    }

    private static List<String> picturePaths(EvaluateActivity page) {
        RecyclerView grid = grid(page);
        List<String> paths = new ArrayList<>();
        // Only picture items are listed, so the add tile never appears in these paths.
        for (FilterImageItem item : ((ImageAdapter) grid.getAdapter()).getImages()) {
            paths.add(item.newLocalPath);
        }
        return paths;
    }

    private static MotionEvent event(long downTime, int action, float x, float y) {
        // The event time is now, while downTime is shared by all events of one gesture.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static float centerX(View v) {
        // Uses the tile's bounds in the grid's coordinates, which is what events dispatched to the
        // grid are measured in.
        return (v.getLeft() + v.getRight()) / 2f;
    }

    private static float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f;
    }

    /** Taps the grid tile at position, a while after any earlier tap (so that it is no double tap). */
    private static void tapTile(EvaluateActivity page, int position) {
        // Moves the clock past the double-tap timeout first, so two taps in a row are not merged
        // into one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        RecyclerView grid = grid(page);
        // The tile must be laid out; findViewHolderForAdapterPosition returns null otherwise.
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        long down = SystemClock.uptimeMillis();
        // Down and up share one downTime and point, so the grid sees a plain tap on the tile.
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, centerX(tile), centerY(tile)));
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, centerX(tile), centerY(tile)));
        idle();
    }

    /** Long-presses the tile at from, drags it sideways by the given number of tile widths and lets go. */
    private static void dragTile(EvaluateActivity page, int from, float tiles) {
        RecyclerView grid = grid(page);
        View tile = grid.findViewHolderForAdapterPosition(from).itemView;
        float x = centerX(tile);
        float y = centerY(tile);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        // Holding past the long-press timeout before moving is what turns the gesture into a drag
        // rather than a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The drag is split into four equal moves: with a 100 px tile and tiles = 1.6 the step is
        // 40, ending 160 px right of the start; a negative count drags left.
        float step = tile.getWidth() * tiles / 4;
        for (int i = 1; i <= 4; i++) {
            grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + step * i, y));
            // Idling after each move lets the grid react to every step rather than only to the
            // last.
            idle();
        }
        grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + step * 4, y));
        // A full second covers any settle work after the drop before the order is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Touches star n (1 to 5) of the star bar. */
    private static void touchStar(EvaluateActivity page, int n) {
        View bar = page.findViewById(R.id.star_bar);
        // Aims 2 px inside the left edge of star n, assuming five equal-width stars: on a 500 px
        // bar, star 3 is touched at x = 202.
        float x = bar.getWidth() / 5f * (n - 1) + 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 2, 0));
    }

    private static String lastCall(String name) {
        String found = null;
        for (String call : BuyerTipsServer.calls) {
            if (call.startsWith(name + " ")) {
                // Later matches overwrite earlier ones, so the last call wins; the result is the
                // text after "name ", or null if there was none.
                found = call.substring(name.length() + 1);
            }
        }
        return found;
    }

    private static List<Intent> evaluatedBroadcasts() {
        List<Intent> out = new ArrayList<>();
        // Every broadcast the application sent during the test is scanned, so the list grows
        // across pages opened in one test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (EvaluateTracker.ACTION_EVALUATED.equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    private static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button is found by its visible text in the newest dialog; a missing text fails with
        // that text as the message.
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }


    @Test
    public void opensWithItemHintAndRewardBanner() {
        // Order 9001001, item 200103, is expected to load the strawberry item with a picture.
        EvaluateActivity page = openEvaluate("orderId", "9001001", "itemId", "200103");
        assertEquals("冻干草莓脆 50g", ((TextView) page.findViewById(R.id.evaluate_item_title)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.item_image)).getDrawable());
        assertEquals(BuyerTipsServer.snapshot().getString("evaluateHint"),
                ((EditText) page.findViewById(R.id.evaluate_main_content)).getHint().toString());
        // The page must ask for the "judge_write" exhibit space, and the reward banner is expected
        // in view.
        assertTrue(lastCall("exhibit.space").contains("\"exhibitCode\":\"judge_write\""));
        View reward = page.findViewById(R.id.reward_tips);
        assertTrue(reward.isShown());
        reward.performClick();
        // Tapping the banner opens the rewards page but keeps the review page open.
        assertEquals("https://h5.mall.example/m/rewards/judge.html?from=judge_write", nextRoute(page));
        assertFalse(page.isFinishing());
    }

    @Test
    public void serverCodesAreHandled() {
        // Order 9001003 is expected to be already reviewed: the page shows that, closes, and still
        // broadcasts the order id.
        EvaluateActivity reviewed = openEvaluate("orderId", "9001003");
        assertTrue(screenText(reviewed), screenText(reviewed).contains("商品已评价"));
        assertTrue(reviewed.isFinishing());
        assertEquals("9001003", evaluatedBroadcasts().get(0).getStringExtra("orderId"));

        // Order 9001004 is not yet received, so the page shows a message but stays open.
        EvaluateActivity notReceived = openEvaluate("orderId", "9001004");
        assertTrue(screenText(notReceived), screenText(notReceived).contains("确认收货后才能评价"));
        assertFalse(notReceived.isFinishing());

        // Order 9001002 without an item id goes to the order detail page; the broadcast count
        // staying at 1 shows this case sends none.
        EvaluateActivity severalItems = openEvaluate("orderId", "9001002");
        assertEquals("weidianbuyer://wdb/order_detail?orderId=9001002", nextRoute(severalItems));
        assertTrue(severalItems.isFinishing());
        assertEquals(1, evaluatedBroadcasts().size());
    }

    @Test
    public void lowercaseParamsNameTheItemAndNoOrderCloses() {
        // Lowercase keys are accepted as well; the item id selects which item of order 9001002 is
        // reviewed.
        EvaluateActivity page = openEvaluate("orderid", "9001002", "itemid", "200402");
        assertEquals("智能运动手环 6", ((TextView) page.findViewById(R.id.evaluate_item_title)).getText().toString());
        assertFalse(page.isFinishing());

        // Without any order id the page closes at once.
        EvaluateActivity none = openEvaluate("itemId", "200402");
        assertTrue(none.isFinishing());
    }

    @Test
    public void unreachableServerShowsErrorAndRetryLoads() {
        unreachable(true);
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        // While the server is unreachable, neither the main content nor the reward banner is
        // shown.
        assertFalse(page.findViewById(R.id.main).isShown());
        assertFalse(page.findViewById(R.id.reward_tips).isShown());
        unreachable(false);
        // The retry button is found by its text inside the loading view and must load everything
        // once the server is reachable again.
        findText(page.findViewById(R.id.loading_view), "重新加载").performClick();
        idle();
        assertTrue(page.findViewById(R.id.main).isShown());
        assertEquals("冻干草莓脆 50g", ((TextView) page.findViewById(R.id.evaluate_item_title)).getText().toString());
        assertTrue(page.findViewById(R.id.reward_tips).isShown());
    }

    @Test
    public void starsSetScoreTextAndHints() {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        TextView score = page.findViewById(R.id.item_score);
        EditText content = page.findViewById(R.id.evaluate_main_content);
        String[] texts = {"不喜欢", "不如预期", "一般吧", "还不错", "很喜欢"};
        // Each star sets its own label; for n = 3 the label is "一般吧" and, since 3 is not above 3,
        // the title row and reward banner hide and the bad-review hint is shown.
        for (int n = 1; n <= 5; n++) {
            touchStar(page, n);
            assertEquals(texts[n - 1], score.getText().toString());
            boolean good = n > 3;
            assertEquals(good, page.findViewById(R.id.evaluate_content_title_layout).isShown());
            assertEquals(good, page.findViewById(R.id.reward_tips).isShown());
            assertEquals(good ? BuyerTipsServer.snapshot().getString("evaluateHint") : page.getString(R.string.wdb_buyer_tips_evaluate_bad_hint),
                    content.getHint().toString());
        }
    }

    @Test
    public void textAndTitleWarnAtTheirLimits() {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        EditText title = page.findViewById(R.id.evaluate_content_title);
        EditText content = page.findViewById(R.id.evaluate_main_content);
        View titleWarning = page.findViewById(R.id.title_limit_warning);
        View contentWarning = page.findViewById(R.id.evaluate_limit_warning);
        // Nineteen characters give no title warning, twenty do, and clearing the text hides it
        // again.
        title.setText("一二三四五六七八九十一二三四五六七八九");
        assertFalse(titleWarning.isShown());
        title.setText("一二三四五六七八九十一二三四五六七八九十");
        assertTrue(titleWarning.isShown());
        title.setText("");
        assertFalse(titleWarning.isShown());
        // The content warning appears at 2000 characters, not at 1999.
        content.setText(String.join("", Collections.nCopies(1999, "好")));
        assertFalse(contentWarning.isShown());
        content.setText(String.join("", Collections.nCopies(2000, "好")));
        assertTrue(contentWarning.isShown());
    }

    @Test
    public void picturesAreAddedUpToNine() throws IOException {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        List<File> files = choosePictures(page, page.findViewById(R.id.add_image), 3);
        // Once pictures exist, the large add button hides and the grid takes its place.
        assertFalse(page.findViewById(R.id.add_image_layout).isShown());
        assertTrue(grid(page).isShown());
        assertEquals(files.get(0).getPath(), picturePaths(page).get(0));
        // Three pictures plus one add tile make four grid items.
        assertEquals(4, grid(page).getAdapter().getItemCount());
        assertNotNull(((ImageView) grid(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable());

        View addTile = grid(page).findViewHolderForAdapterPosition(3).itemView;
        // Twelve more from the add tile are capped at nine pictures in total, and the item count
        // of 9 shows the add tile is gone when full.
        choosePictures(page, addTile, 12);
        assertEquals(9, picturePaths(page).size());
        assertEquals(9, grid(page).getAdapter().getItemCount());
    }

    @Test
    public void pictureIsEditedThroughTheFilterAndDeletedAfterConfirm() throws IOException {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        List<File> files = choosePictures(page, page.findViewById(R.id.add_image), 2);

        // Tapping a tile opens the "edit" menu for that position; the test keeps this fragment and
        // uses it again for later taps.
        tapTile(page, 1);
        DialogFragment menu = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("edit");
        menu.getDialog().findViewById(R.id.evaluate_edit).performClick();
        idle();
        // The user applies a filter to the second picture: the filter screen writes a new file.
        ShadowActivity.IntentForResult request = shadowOf(page).peekNextStartedActivityForResult();
        // The filter screen is started for the tapped picture, position 1, with the whole picture
        // list.
        assertEquals(1, request.intent.getIntExtra(ImageFilterActivity.EXTRA_POSITION, -1));
        @SuppressWarnings("unchecked")
        ArrayList<FilterItemBean> items = (ArrayList<FilterItemBean>) request.intent.getSerializableExtra(ImageFilterActivity.EXTRA_ITEMS);
        // Peeking leaves the request queued for answer(); the edited list is put back into that
        // same intent, so the filter screen is built from it.
        items.get(1).newLocalPath = files.get(0).getPath() + ".filtered.png";
        items.get(1).filterId = 3;
        request.intent.putExtra(ImageFilterActivity.EXTRA_ITEMS, items);
        answer(page, ImageFilterActivity.class);
        // Only the edited picture's path changes; the picture count stays 2.
        assertEquals(files.get(0).getPath() + ".filtered.png", picturePaths(page).get(1));
        assertEquals(2, picturePaths(page).size());

        tapTile(page, 0);
        menu.getDialog().findViewById(R.id.evaluate_delete).performClick();
        idle();
        // Cancelling the delete confirmation keeps both pictures.
        clickDialogButton("取消");
        assertEquals(2, picturePaths(page).size());
        tapTile(page, 0);
        menu.getDialog().findViewById(R.id.evaluate_delete).performClick();
        idle();
        clickDialogButton("删除");
        assertEquals(1, picturePaths(page).size());
        // After deleting position 0, the filtered picture moves up to position 0.
        assertEquals(files.get(0).getPath() + ".filtered.png", picturePaths(page).get(0));
        tapTile(page, 0);
        menu.getDialog().findViewById(R.id.evaluate_delete).performClick();
        idle();
        clickDialogButton("删除");
        // Deleting the last picture brings back the large add button and hides the grid.
        assertTrue(page.findViewById(R.id.add_image_layout).isShown());
        assertFalse(grid(page).isShown());
    }

    @Test
    public void dragReordersPicturesAndTheAddTileStaysLast() throws IOException {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        List<File> files = choosePictures(page, page.findViewById(R.id.add_image), 3);

        // Dragging the first tile 1.6 widths right swaps it with the second.
        dragTile(page, 0, 1.6f);
        assertEquals(files.get(1).getPath(), picturePaths(page).get(0));
        assertEquals(files.get(0).getPath(), picturePaths(page).get(1));

        // Dropping a picture onto the add tile, or dragging the add tile itself, changes nothing:
        // the third picture stays third and position 3 has no image view.
        dragTile(page, 2, 1.6f);
        dragTile(page, 3, -1.6f);
        assertEquals(3, picturePaths(page).size());
        assertEquals(files.get(2).getPath(), picturePaths(page).get(2));
        RecyclerView.ViewHolder last = grid(page).findViewHolderForAdapterPosition(3);
        assertNull(last.itemView.findViewById(R.id.image));
    }

    @Test
    public void publishWithoutPicturesAsksThenOpensTheSharePoster() {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        ((EditText) page.findViewById(R.id.evaluate_content_title)).setText("酸甜脆口");
        ((EditText) page.findViewById(R.id.evaluate_main_content)).setText("草莓干很脆，不粘牙");

        page.findViewById(R.id.publish).performClick();
        idle();
        // With no pictures, publishing asks first; "添加图片" opens the chooser and publishes nothing.
        clickDialogButton("添加图片");
        assertEquals(ImageGridActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(lastCall("itemComment.addItemEvaluate"));

        page.findViewById(R.id.publish).performClick();
        idle();
        // "任性发布" publishes as is; with no star touched the score sent is 5, and isShow 1 means not
        // anonymous.
        clickDialogButton("任性发布");
        JSONObject request = JSONObject.parseObject(lastCall("itemComment.addItemEvaluate"));
        assertEquals("草莓干很脆，不粘牙", request.getString("comment"));
        assertEquals("酸甜脆口", request.getString("title"));
        assertEquals(1, request.getIntValue("isShow"));
        assertEquals(5, request.getIntValue("score"));
        JSONArray comments = BuyerTipsServer.snapshot().getJSONArray("comments");
        assertEquals("9001001", comments.getJSONObject(0).getString("orderId"));
        // After a good, visible review the page closes and starts the share screen with the data
        // that screen needs.
        assertTrue(page.isFinishing());

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(EvaluateShareActivity.class.getName(), next.getComponent().getClassName());
        EvaluateShareActivity poster = open(EvaluateShareActivity.class, next);
        String text = screenText(poster);
        // The share screen opened from that intent must show the reviewer, both texts, the item
        // title and the price.
        assertTrue(text, text.contains("小鹿买买买") && text.contains("酸甜脆口") && text.contains("草莓干很脆，不粘牙")
                && text.contains("冻干草莓脆 50g") && text.contains("\uffe519.9"));
    }

    @Test
    public void publishWithPicturesUploadsThemFirst() throws IOException {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        ((EditText) page.findViewById(R.id.evaluate_main_content)).setText("配图看看");
        List<File> files = choosePictures(page, page.findViewById(R.id.add_image), 2);

        // With pictures, publishing skips the question and uploads before publishing.
        page.findViewById(R.id.publish).performClick();
        idle();
        JSONArray pictures = BuyerTipsServer.snapshot().getJSONArray("comments").getJSONObject(0).getJSONArray("imgList");
        assertEquals(2, pictures.size());
        assertTrue(pictures.getString(0), pictures.getString(0).startsWith("file://") && pictures.getString(0).endsWith("p0.png"));
        assertTrue(new File(Uri.parse(pictures.getString(1)).getPath()).isFile());

        EvaluateShareActivity.ShareBean bean = (EvaluateShareActivity.ShareBean) shadowOf(page).getNextStartedActivity().getSerializableExtra("data");
        // The first chosen picture becomes the poster's main picture.
        assertEquals(files.get(0).getPath(), bean.contentMainPic);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anonymousOrLowScoreReviewClosesAfterTellingTheHost() {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        ((EditText) page.findViewById(R.id.evaluate_main_content)).setText("匿名说一句");
        View anonymous = page.findViewById(R.id.anonymous_layout);
        // The anonymous switch toggles, and its tips show only while it is selected; the third
        // click leaves it on.
        anonymous.performClick();
        assertTrue(anonymous.isSelected());
        assertTrue(page.findViewById(R.id.anonymous_tips).isShown());
        anonymous.performClick();
        assertFalse(anonymous.isSelected());
        assertFalse(page.findViewById(R.id.anonymous_tips).isShown());
        anonymous.performClick();

        page.findViewById(R.id.publish).performClick();
        idle();
        clickDialogButton("任性发布");
        // An anonymous review is sent with isShow 0, so no share screen follows even with score 5.
        assertEquals(0, JSONObject.parseObject(lastCall("itemComment.addItemEvaluate")).getIntValue("isShow"));
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // The host is told through a broadcast that carries the score as a string.
        assertEquals("5", evaluatedBroadcasts().get(0).getStringExtra("score"));

        EvaluateActivity low = openEvaluate("orderId", "9001002", "itemId", "200301");
        // Two stars hide the title row, so the typed title is left out of the request.
        touchStar(low, 2);
        ((EditText) low.findViewById(R.id.evaluate_content_title)).setText("不写标题");
        ((EditText) low.findViewById(R.id.evaluate_main_content)).setText("一般般");
        low.findViewById(R.id.publish).performClick();
        idle();
        clickDialogButton("任性发布");
        JSONObject request = JSONObject.parseObject(lastCall("itemComment.addItemEvaluate"));
        assertEquals(2, request.getIntValue("score"));
        assertFalse(request.containsKey("title"));
        assertTrue(low.isFinishing());
        assertNull(shadowOf(low).getNextStartedActivity());
        // This is the second broadcast of the test, so index 1 belongs to the low-score review.
        assertEquals("200301", evaluatedBroadcasts().get(1).getStringExtra("itemId"));
    }

    @Test
    public void failedUploadOrPublishStaysWithAMessage() throws IOException {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        choosePictures(page, page.findViewById(R.id.add_image), 1);
        // The server goes down after choosing, so the picture upload fails before any publish
        // call.
        unreachable(true);
        page.findViewById(R.id.publish).performClick();
        idle();
        // The failure shows an inline toast, and the page stays open for a retry.
        assertEquals("图片上传失败，请稍后重试", ((TextView) page.findViewById(R.id.toast_text)).getText().toString());
        assertTrue(page.findViewById(R.id.toast_layout).isShown());
        assertNull(lastCall("itemComment.addItemEvaluate"));
        assertFalse(page.isFinishing());
        unreachable(false);

        // Meanwhile the same order item is reviewed from another page.
        EvaluateActivity other = openEvaluate("orderId", "9001001");
        // This second page has no pictures, so it asks first and then publishes the same order
        // item.
        other.findViewById(R.id.publish).performClick();
        idle();
        clickDialogButton("任性发布");
        assertTrue(other.isFinishing());

        page.findViewById(R.id.publish).performClick();
        idle();
        // The retry on the first page reaches publishing and is refused as already reviewed,
        // leaving a single stored comment.
        assertEquals("商品已评价", ((TextView) page.findViewById(R.id.toast_text)).getText().toString());
        assertFalse(page.isFinishing());
        assertEquals(1, BuyerTipsServer.snapshot().getJSONArray("comments").size());
    }

    @Test
    public void backAsksBeforeLeaving() {
        EvaluateActivity page = openEvaluate("orderId", "9001001");
        // The back button is the first child of the title bar's second child.
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.findViewById(R.id.evaluate_title_bar)).getChildAt(1);
        bar.getChildAt(0).performClick();
        idle();
        // "不退出" keeps the page, while "退出" closes it.
        clickDialogButton("不退出");
        assertFalse(page.isFinishing());
        bar.getChildAt(0).performClick();
        idle();
        clickDialogButton("退出");
        assertTrue(page.isFinishing());
    }
}
