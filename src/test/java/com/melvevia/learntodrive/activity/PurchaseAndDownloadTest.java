/*
 * Tests buying, the purchase sync with the server, the locking of statistic entries, and the HD
 * image and video downloads. A local HttpServer serves the stubs/provider tree under
 * /fuehrerschein/. Its handler logs every request URI into requests, so tests can wait for a given
 * call. When purchaseAnswer is set, it replaces the body returned for purchase_get.php. Purchases
 * are queued with BillingClient.addTestPurchase before the buy button is pressed; pressing with
 * none queued leaves both products unbought. tearDown stops the server only in tests that started
 * one.
 */
package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.TestSupport.text;
import static com.melvevia.learntodrive.activity.HomeActivityTest.clickRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.service.downloader.DataDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Buying, the purchase sync with the server, and the HD downloads, against a test server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndDownloadTest {

    /**
     * Fixed loopback address that each startServer call binds; the app's requests in these tests
     * reach it, as the requests log shows.
     */
    private static final InetSocketAddress ADDRESS = new InetSocketAddress("127.0.0.1", 18765);
    /**
     * A request path such as /fuehrerschein/images/hd/x resolves to
     * stubs/provider/fuehrerschein/images/hd/x, and the download tests read the same files to
     * compare bytes.
     */
    private static final File PROVIDER = new File("stubs/provider");

    /**
     * Copy-on-write because the server's handler thread appends while the test thread streams over
     * the list inside waitFor.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String purchaseAnswer; // null: the stand-in's purchase_get.php
    /**
     * Stays null in tests that never call startServer, which is why tearDown checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves stubs/provider; other test runs may hold the port for a while. */
    private void startServer() throws Exception {
        // waitFor repeats the lambda until it returns true; only BindException counts as busy, so
        // any other failure ends the test.
        TestSupport.waitFor(() -> {
            try {
                server = HttpServer.create(ADDRESS, 0);
                return true;
            } catch (BindException e) {
                return false;
            }
        });
        server.createContext("/fuehrerschein/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Logged before the reply is built, so a test can wait on a request even when no file
            // answers it.
            requests.add(exchange.getRequestURI().toString());
            // getPath keeps the /fuehrerschein/ prefix and drops the query, so
            // /fuehrerschein/purchase_update.php?order_id=... maps to the bare file name.
            File file = new File(PROVIDER, path);
            // A set purchaseAnswer wins for purchase_get.php. Otherwise an existing file is sent,
            // else body stays null; a missing hd file therefore becomes a 404.
            byte[] body = path.endsWith("purchase_get.php") && purchaseAnswer != null
                    ? purchaseAnswer.getBytes(StandardCharsets.UTF_8)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // announced before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Asks the adapter for a new row view on each call, so the row reflects the adapter's current
     * state after every click.
     */
    private static View row(PurchaseActivity screen, int position) {
        ListView list = screen.findViewById(R.id.lst_content);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Each screen helper launches a fresh Home, clicks its row, and takes the activity Home
     * started.
     */
    private static PurchaseActivity purchaseScreen() {
        HomeActivity home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_PURCHASE);
        return TestSupport.next(home);
    }

    private static LearnActivity learnScreen() {
        HomeActivity home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_LEARN);
        return TestSupport.next(home);
    }

    /**
     * A refused entry shows a dialog with PurchaseToStatisticMsg instead of opening a screen.
     * Dismissing it keeps later dialog checks reading a new dialog.
     */
    private static void assertRefused(BaseActivity screen, int rowId) {
        clickRow(screen, rowId);
        assertEquals(screen.getString(R.string.PurchaseToStatisticMsg), TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * rowId picks the image or the video download; the tests confirm the choice through the
     * KeyDownloadType extra, 0 for images and 1 for videos.
     */
    private static DownloadActivity downloadScreen(int rowId) {
        HomeActivity home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_SETTING);
        SettingActivity settings = TestSupport.next(home);
        clickRow(settings, rowId);
        return TestSupport.next(settings);
    }

    @Test
    public void purchaseScreenBuysMarksAcknowledgesAndReportsTheOrder() throws Exception {
        startServer();
        PurchaseActivity screen = purchaseScreen();
        // Both product rows offer the purchase button. Pressing it with no test purchase queued
        // must leave both flags false.
        for (int position = 0; position < 2; position++) {
            assertTrue(text(row(screen, position), R.id.lst_item_info).endsWith("0,00 \u20ac (stand-in)"));
            Button button = row(screen, position).findViewById(R.id.lst_item_button);
            assertEquals(screen.getString(R.string.BtnPurchase), button.getText().toString());
            button.performClick();
        }
        assertFalse(AppModel.getInstance().isPurchasedLangVn() || AppModel.getInstance().isPurchasedStatistic());

        // With a language purchase queued, pressing row 0 must set only the language flag,
        // acknowledge the purchase, and report its order id to the server.
        Purchase purchase = BillingClient.addTestPurchase(AppDefine.CONST_ProductLangVn);
        row(screen, 0).findViewById(R.id.lst_item_button).performClick();
        assertTrue(AppModel.getInstance().isPurchasedLangVn());
        assertFalse(AppModel.getInstance().isPurchasedStatistic());
        assertTrue(purchase.isAcknowledged());
        // The report is sent asynchronously, so the test waits on the request log rather than
        // asserting at once.
        TestSupport.waitFor(() -> requests.stream().anyMatch(r -> r.contains("/purchase_update.php?")
                && r.contains("order_id=" + purchase.getOrderId())));
        // Row 0 switches to the paid status and a new button text, while row 1 still offers
        // purchase.
        assertEquals(screen.getString(R.string.PurchaseAlreadyPay), text(row(screen, 0), R.id.lst_item_status));
        assertEquals("Google Play Subscriptions", text(row(screen, 0), R.id.lst_item_button));
        assertEquals(screen.getString(R.string.BtnPurchase), text(row(screen, 1), R.id.lst_item_button));

        // Bought, the language flag works on Home too.
        HomeActivity home = TestSupport.launchHome();
        HomeActivityTest.tapFlag(home);
        assertEquals("en", AppModel.getInstance().language());
    }

    @Test
    public void statisticEntriesRefusedUnpaidAndOpenOnceBought() throws Exception {
        // Unpaid, the Home statistic row and the three Learn rows below must each give the refusal
        // dialog.
        HomeActivity home = TestSupport.launchHome();
        assertRefused(home, HomeActivity.ID_LIST_ITEM_STATISTIC);
        LearnActivity learn = learnScreen();
        for (int id : new int[] {LearnActivity.ID_LIST_ITEM_EXERCISE, LearnActivity.ID_LIST_ITEM_MARKED,
                LearnActivity.ID_LIST_ITEM_MISTAKE}) {
            assertRefused(learn, id);
        }

        // No server runs in this test, so the statistic flag must come from the queued purchase
        // alone.
        BillingClient.addTestPurchase(AppDefine.CONST_ProductStatistic);
        row(purchaseScreen(), 1).findViewById(R.id.lst_item_button).performClick();
        assertTrue(AppModel.getInstance().isPurchasedStatistic());

        home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_STATISTIC);
        assertTrue(TestSupport.next(home) instanceof StatisticActivity);
        learn = learnScreen();
        clickRow(learn, LearnActivity.ID_LIST_ITEM_MISTAKE);
        // Statistic bought but no mistakes recorded: the mistake row answers with NoMistakeMsg
        // instead of opening a screen.
        assertEquals(learn.getString(R.string.NoMistakeMsg), TestSupport.dialogMessage());
        clickRow(learn, LearnActivity.ID_LIST_ITEM_MARKED);
        assertTrue(TestSupport.next(learn) instanceof FilterActivity);
        learn = learnScreen();
        clickRow(learn, LearnActivity.ID_LIST_ITEM_EXERCISE);
        assertTrue(TestSupport.next(learn) instanceof ExerciseActivity);
    }

    @Test
    public void hdImagesDownloadCancelAndShowOnTheQuestionScreen() throws Exception {
        startServer();
        DownloadActivity screen = downloadScreen(SettingActivity.ID_LIST_ITEM_IMAGE);
        assertEquals(0, screen.getIntent().getIntExtra(DownloadActivity.KeyDownloadType, -1));
        TextView progress = screen.findViewById(R.id.txt_progress);
        Button button = screen.findViewById(R.id.btn_download);
        // The expected total is the number of files in the served hd folder; with three files the
        // label starts as "Fortschritt: 0/3".
        String[] hd = new File(PROVIDER, "fuehrerschein/images/hd").list();
        String done = "Fortschritt: " + hd.length + "/" + hd.length;
        assertEquals("Fortschritt: 0/" + hd.length, progress.getText().toString());

        // The first click starts the download and shows Cancel; the second cancels and restores
        // the title. One image is still fetched, and the log must hold exactly one /images/hd/
        // request.
        button.performClick();
        assertEquals(screen.getString(R.string.Cancel), button.getText().toString());
        button.performClick();
        assertEquals(screen.getString(R.string.DownloadImageHDTitle), button.getText().toString());
        TestSupport.waitFor(() -> progress.getText().toString().endsWith(" 1/" + hd.length));
        assertEquals(1, requests.stream().filter(r -> r.contains("/images/hd/")).count());

        // A new click runs to the end. The button is then disabled, and each saved file must match
        // its served bytes.
        button.performClick();
        TestSupport.waitFor(() -> progress.getText().toString().equals(done));
        assertFalse(button.isEnabled());
        for (String name : hd) {
            assertArrayEquals(Files.readAllBytes(new File(PROVIDER, "fuehrerschein/images/hd/" + name).toPath()),
                    Files.readAllBytes(new File(DataDownloader.getInstance().getQuestionImagePath(name)).toPath()));
        }

        HomeActivity home = TestSupport.launchHome();
        clickRow(home, HomeActivity.ID_LIST_ITEM_VIETNAM);
        QuestionBasicActivity question = TestSupport.next(home);
        ImageView image = question.findViewById(R.id.img_question);
        // At most ten Next presses, stopping at the first question whose image view is visible;
        // the bitmap width then checks which file the screen loaded.
        for (int i = 0; i < 10 && image.getVisibility() != View.VISIBLE; i++) {
            question.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void hdVideoDownloadStopsOnServerErrorAndCompletesWithServer() throws Exception {
        DownloadActivity screen = downloadScreen(SettingActivity.ID_LIST_ITEM_VIDEO);
        assertEquals(1, screen.getIntent().getIntExtra(DownloadActivity.KeyDownloadType, -1));
        TextView progress = screen.findViewById(R.id.txt_progress);
        Button button = screen.findViewById(R.id.btn_download);
        // Starting and at once stopping the server leaves nothing listening, so the first attempt
        // fails while the port stays free for the later bind.
        startServer();
        server.stop(0);
        button.performClick();
        // The failure ends in a dialog; the button returns to its title and progress stays at 0 of
        // the two videos.
        TestSupport.waitFor(() -> TestSupport.dialogMessage() != null);
        assertEquals(screen.getString(R.string.DownloadVideoHDTitle), button.getText().toString());
        assertEquals("Fortschritt: 0/2", progress.getText().toString());

        // startServer replaces the stopped server on the same address, and the retry must fetch
        // both videos.
        startServer();
        button.performClick();
        TestSupport.waitFor(() -> progress.getText().toString().equals("Fortschritt: 2/2"));
        for (String name : new File(PROVIDER, "fuehrerschein/videos/hd").list()) {
            assertTrue(name, new File(DataDownloader.getInstance().getQuestionVideoPath(name)).isFile());
        }
    }

    @Test
    public void purchaseSyncAppliesServerExpiryDates() throws Exception {
        startServer();
        AppModel model = AppModel.getInstance();
        // The model is prepared by hand with the guide and the download prompt turned off, so each
        // launch goes past the guide while the sync runs.
        model.initialize(RuntimeEnvironment.getApplication());
        model.setShowStartGuide(false);
        model.setShowDownloadMsg(false);

        // The stand-in's answer: nothing bought.
        TestSupport.launch();
        // The first request shows the sync started; the further 500 ms gives its answer time to be
        // applied before checking that nothing changed.
        TestSupport.waitFor(() -> !requests.isEmpty());
        long settle = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settle);
        assertFalse(model.isPurchasedLangVn() || model.isPurchasedStatistic());

        // A past date: expired, and Home says so; an unreadable date changes nothing.
        purchaseAnswer = "{\"error\":\"\",\"language_expire\":\"2001.01.01\",\"statistic_expire\":\"someday\"}";
        MainActivity main = TestSupport.launch();
        TestSupport.waitFor(model::isExpiredLangVn);
        assertFalse(model.isPurchasedLangVn() || model.isPurchasedStatistic());
        assertEquals("", model.statisticExpiredDateString(main));
        // Home, opened after the sync marked an expiry, must show ExpiredProductMsg.
        HomeActivity home = TestSupport.next(main);
        assertEquals(home.getString(R.string.ExpiredProductMsg), TestSupport.dialogMessage());

        // Future dates: bought until then.
        purchaseAnswer = "{\"error\":\"\",\"language_expire\":\"2099.12.31\",\"statistic_expire\":\"2098.06.30\"}";
        TestSupport.launch();
        TestSupport.waitFor(() -> model.isPurchasedLangVn() && model.isPurchasedStatistic());
        assertEquals("2099.12.31", model.langVnExpiredDateString(main));
        assertEquals("2098.06.30", model.statisticExpiredDateString(main));
    }
}
