/*
 * Drives the Dark MIDlet inside MicroEmulator's headless host and checks its canvas, scoring,
 * level and top-ten logic through its public fields and commands. One MIDlet and its canvas live
 * in static fields shared by every test. runDark launches it once and then stops the worker
 * thread, so tests can set game fields and call check, ping or hazir by hand without a tick racing
 * them. Tests that use the top-ten store call fresh first. Key presses go through press, which
 * waits for the host's event thread and then repaints.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Runs Dark in MicroEmulator's headless host. Each test is named after the job it covers; exit,
 * which ends the MIDlet, runs after them all.
 */
public class DarkTest
{
    static Dark dark;
    static cnv c;
    /**
     * Read before stop, so launch can check the state the MIDlet opened in even after other tests
     * have changed it.
     */
    static int stateAtLaunch;

    @BeforeClass
    public static void runDark() throws Exception
    {
        // Launches the class named Dark, with record stores kept in memory and the system class
        // loader in use.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "Dark"});
        dark = (Dark)MIDletBridge.getCurrentMIDlet();
        c = dark.c;
        stateAtLaunch = c.gamestate;
        stop();
    }

    // Ends the worker thread, so that no tick changes the state under test.
    static void stop() throws Exception
    {
        // gameover also serves as the worker loop's stop flag; join waits up to five seconds, and
        // the assert fails if the thread still runs.
        c.gameover = true;
        dark.t.join(5000);
        assertFalse(dark.t.isAlive());
    }

    // An empty top-ten store, as on first use.
    static void fresh() throws Exception
    {
        // The store is closed before it is deleted, since MIDP refuses to delete an open record
        // store; a new hlpvs then replaces the canvas's helper.
        c.h.toptenScores.closeRecordStore();
        RecordStore.deleteRecordStore("TOPTEN_ESLESTIRMECE");
        c.h = new hlpvs();
    }

    static String rec(int id) throws Exception
    {
        // Records hold text of the form score:name, ids 1 to 10 in rank order; setRecordNames
        // shows id 11 holding the last name entered.
        return new String(c.h.toptenScores.getRecord(id));
    }

    // The host carries out setCurrent on its own event thread.
    static void assertShown(Displayable screen) throws Exception
    {
        // Polls up to 50 times at 100 ms, about five seconds, before assertSame reports the
        // failure.
        for(int i = 0; i < 50 && Display.getDisplay(dark).getCurrent() != screen; i++)
            Thread.sleep(100);
        assertSame(screen, Display.getDisplay(dark).getCurrent());
    }

    // A key goes through the host's event thread, as on a phone, so that no paint runs beside it.
    static void press(int keyCode) throws Exception
    {
        DisplayAccess keypad = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keypad.keyPressed(keyCode);
        keypad.keyReleased(keyCode);
        // callSerially queues a marker after the press and release, so when the latch opens both
        // key events have been handled; serviceRepaints then flushes the paint they asked for.
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(dark).callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        c.serviceRepaints();
    }

    @Test
    public void launch() throws Exception
    {
        assertShown(c);
        assertEquals(1, stateAtLaunch);
        // Displayable exposes no public getter for its commands, so the non-public getCommands is
        // reached by reflection.
        java.lang.reflect.Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector)getCommands.invoke(c);
        assertEquals(5, commands.size());
        assertTrue(commands.contains(Dark.exitCommand) && commands.contains(Dark.startCommand) && commands.contains(Dark.helpCommand) && commands.contains(Dark.commandShowTopTen) && commands.contains(Dark.okCommand));
    }

    @Test
    public void launchWithAnImageMissing() throws Exception
    {
        // The image is moved aside on the class path so cnv's constructor cannot load it; the
        // finally puts it back even if construction throws, so later tests still find it.
        File image = new File(cnv.class.getResource("/gotcha.png").toURI());
        File aside = new File(image.getPath() + ".aside");
        assertTrue(image.renameTo(aside));
        cnv broken;
        try
        {
            broken = new cnv();
        }
        finally
        {
            assertTrue(aside.renameTo(image));
        }
        // With the image missing the canvas stays in state 0, key 5 does not change that, and
        // conts names the image that failed.
        broken.keyPressed(Canvas.KEY_NUM5);
        assertEquals(0, broken.gamestate);
        assertEquals("/gotcha.png", broken.conts);
        // Start is sent with the broken canvas swapped in, then the good one restored; gameover
        // ends any loop started for it, and state 0 shows no game began.
        dark.c = broken;
        dark.commandAction(Dark.startCommand, broken);
        dark.c = c;
        broken.gameover = true;
        assertEquals(0, broken.gamestate);
    }

    @Test
    public void play() throws Exception
    {
        c.hazir();
        press(Canvas.KEY_NUM5);
        assertEquals(2, c.gamestate);
        // ping runs one tick by hand and lights the cell whose index atsayi holds.
        c.ping();
        int lit = c.atsayi;
        int score = c.score, click = c.click, time = c.time;
        // KEY_NUM1 + i maps cell i to keys 1 to 9, and (lit + 1) % 9 picks another cell, e.g. lit
        // 8 gives key 1; the miss costs one click and scores nothing.
        press(Canvas.KEY_NUM1 + (lit + 1) % 9);
        assertEquals(click - 1, c.click);
        assertEquals(score, c.score);
        // The hit scores 10 and adds 2 to time but costs no further click, so click stays one
        // below its start.
        press(Canvas.KEY_NUM1 + lit);
        assertEquals(score + 10, c.score);
        assertEquals(click - 1, c.click);
        assertEquals(time + 2, c.time);
        // A second paint of the same grab adds nothing.
        press(Canvas.KEY_NUM0);
        assertEquals(score + 10, c.score);
        // The grabbed cell stays visible until the next tick hides it.
        assertTrue(c.ks[lit].gorunur);
        c.ping();
        assertFalse(c.ks[lit].gorunur);
    }

    @Test
    public void levelClear() throws Exception
    {
        c.hazir();
        c.gamestate = 2;
        for(int i = 0; i < 9; i++)
            c.ks[i].gorunur = false;
        c.score = 100;
        c.time = 40;
        c.click = 9;
        // With no cell left, check ends the level in state 3, and a score of 100 with 40 time and
        // 9 clicks left becomes 500.
        c.check();
        assertEquals(3, c.gamestate);
        assertEquals(500, c.score);
        // Kept to show that the next level loads a new background.
        Image first = c.back;
        press(Canvas.KEY_NUM5);
        assertEquals(2, c.gamestate);
        assertEquals(1, c.level);
        // 100 - 5 per level + half the time left; 18 + a third of the clicks left, less the press
        assertEquals(115, c.time);
        // 18 + 9 / 3 = 21, less one for the press, gives 20.
        assertEquals(20, c.click);
        assertNotSame(first, c.back);
        assertTrue(c.ks[8].gorunur);
    }

    @Test
    public void gameOver() throws Exception
    {
        fresh();
        c.hazir();
        c.gamestate = 2;
        c.click = 0;
        // Running out of clicks ends the game in state 4 even while time remains.
        c.check();
        assertEquals(4, c.gamestate);
        c.gamestate = 2;
        c.score = 30;
        c.level = 2;
        c.ks[4].gorunur = false;
        c.click = 18;
        c.time = 0;
        // Time at zero ends it too, with clicks and a cell left, and the score passes to the
        // helper.
        c.check();
        assertEquals(4, c.gamestate);
        assertEquals(30, c.h.score);
        // 30 is below the lowest listed score, so key 5 goes back to state 1 with score, level and
        // cells reset.
        press(Canvas.KEY_NUM5);
        assertEquals(1, c.gamestate);
        assertEquals(0, c.score);
        assertEquals(0, c.level);
        assertTrue(c.ks[4].gorunur);
    }

    @Test
    public void topTenThreshold() throws Exception
    {
        fresh();
        c.h.score = 49;
        // On a fresh store the lowest listed score is 50, and a score equal to it qualifies.
        assertFalse(c.h.checkIfTopTenScore());
        c.h.score = 50;
        assertTrue(c.h.checkIfTopTenScore());
    }

    @Test
    public void enterTopTen() throws Exception
    {
        fresh();
        c.hazir();
        c.gamestate = 2;
        c.score = 420;
        c.time = 0;
        c.check();
        // 420 qualifies, so key 5 after game over leads to state 5 and sets gameover, which stops
        // the loop.
        press(Canvas.KEY_NUM5);
        assertEquals(5, c.gamestate);
        assertTrue(c.gameover);
        // The window host shows its command menu as the current screen while Ok is dispatched.
        List menu = new List("Menu", List.IMPLICIT);
        Display.getDisplay(dark).setCurrent(menu);
        assertShown(menu);
        // Ok from the canvas opens the name form with an empty field.
        dark.commandAction(Dark.okCommand, c);
        assertShown(c.h.toptenForm);
        assertEquals("", c.h.nickInput.getString());
        c.h.nickInput.setString("Ayse");
        dark.commandAction(Dark.okCommand, c.h.toptenForm);
        assertShown(c.h.toptenScreen);
        // 420 takes rank 5 between 450 and 400, and each lower entry moves down one, so the former
        // ninth becomes tenth.
        assertEquals("450:A Ronin...", rec(4));
        assertEquals("420:Ayse", rec(5));
        assertEquals("400:Especially", rec(6));
        assertEquals("100:Sword...", rec(10));
        dark.commandAction(Dark.okCommand, c.h.toptenScreen);
        assertShown(c);
        assertEquals(1, c.gamestate);
        stop();
        c.h.score = 420;
        assertTrue(c.h.checkIfTopTenScore());
        // Opened again, the form fills the field with the name saved last.
        c.h.showTopTenForm();
        assertEquals("Ayse", c.h.nickInput.getString());
    }

    @Test
    public void setRecordPlaces() throws Exception
    {
        fresh();
        c.h.populateTopTen();
        c.h.score = 700;
        // A score above all others takes rank 1 and pushes each entry down one.
        c.h.setRecord("Top");
        assertEquals("700:Top", rec(1));
        assertEquals("650:A Merchant", rec(2));
        assertEquals("100:Sword...", rec(10));
        c.h.score = 680;
        c.h.setRecord("Second");
        assertEquals("700:Top", rec(1));
        assertEquals("680:Second", rec(2));
        assertEquals("650:A Merchant", rec(3));
        c.h.score = 200;
        // 200 falls below 275, so it takes rank 10.
        c.h.setRecord("Tie");
        assertEquals("200:Tie", rec(10));
        assertEquals("275:The Way", rec(9));
    }

    @Test
    public void setRecordNames() throws Exception
    {
        fresh();
        c.h.populateTopTen();
        c.h.score = 700;
        // Names are cut to 15 characters, and the cut name is also kept in record 11.
        c.h.setRecord("ABCDEFGHIJKLMNOPQ");
        assertEquals("700:ABCDEFGHIJKLMNO", rec(1));
        assertEquals("ABCDEFGHIJKLMNO", rec(11));
        // An empty name is stored as PLAYER.
        c.h.setRecord("");
        assertEquals("700:PLAYER", rec(2));
        assertEquals("PLAYER", rec(11));
    }

    @Test
    public void topTen() throws Exception
    {
        fresh();
        c.gameover = false;
        dark.commandAction(Dark.commandShowTopTen, c);
        Form list = c.h.toptenScreen;
        assertShown(list);
        // The list holds one StringItem per rank, in the form rank. score - name followed by a
        // newline.
        assertEquals(10, list.size());
        assertEquals("1. 650 - A Merchant\n", ((StringItem)list.get(0)).getText());
        assertEquals("10. 50 - /Hagakure...\n", ((StringItem)list.get(9)).getText());
        dark.commandAction(Dark.okCommand, list);
        assertShown(c);
        c.gameover = true;
    }

    @Test
    public void start() throws Exception
    {
        c.score = 300;
        c.level = 3;
        c.gamestate = 2;
        // Start mid-game resets score and level and returns to state 1.
        dark.commandAction(Dark.startCommand, c);
        assertEquals(0, c.score);
        assertEquals(0, c.level);
        assertEquals(1, c.gamestate);
        Thread first = dark.t;
        assertTrue(first.isAlive());
        // Start during a game, and a resume, leave one thread running the game.
        dark.commandAction(Dark.startCommand, c);
        assertFalse(first.isAlive());
        Thread second = dark.t;
        dark.pauseApp();
        dark.startApp();
        assertSame(second, dark.t);
        // Ticks on the splash cost no time.
        Thread.sleep(1000);
        assertEquals(100, c.time);
        stop();
    }

    @Test
    public void about() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The headless host writes platformRequest URLs to System.out, so it is captured and
        // polled for up to five seconds.
        System.setOut(new PrintStream(log, true));
        try
        {
            dark.commandAction(Dark.helpCommand, c);
            for(int i = 0; i < 50 && !log.toString().contains("http://wap.example"); i++)
                Thread.sleep(100);
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("MIDlet requests that the device handle the following URL: http://wap.example"));
    }

    @AfterClass
    public static void exit() throws Exception
    {
        // A game is started first so exit is checked with a live worker thread; after exit the
        // host is back in its launcher and the thread ends within five seconds.
        dark.commandAction(Dark.startCommand, c);
        dark.commandAction(Dark.exitCommand, c);
        assertNotSame(dark, MIDletBridge.getCurrentMIDlet());
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
        dark.t.join(5000);
        assertFalse(dark.t.isAlive());
    }
}
