/*
 * Runs a key-press game on a 3x3 grid of cells over a background picture: one cell at a time is
 * lit, and pressing its digit key hides it, until all nine are gone and the picture shows through.
 * The thread in run() times ticks, and each tick past the splash lowers the clock and lights a new
 * cell through ping(). keyPressed and paint run on the UI thread and share the public fields with
 * run(). They move gamestate through splash, play, level cleared, game over and the top-ten
 * prompt. The constructor must call resimler() before hazir(), which uses the grid and the hlpvs
 * that resimler() builds.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class cnv extends Canvas
    implements Runnable
{
    public hlpvs h;
    /**
     * Ends the run() loop when true; paint sets it in state 5, and hazir() clears it for the next
     * game's thread.
     */
    public boolean gameover;
    /**
     * True while no key is held: keyPressed flips it and keyReleased sets it back, so ticks pause
     * while a key is down and a press only picks a cell when it flips to false.
     */
    public boolean png;
    /**
     * Set by paint on a grab's first frame so the reward is counted once; run() then waits a
     * second and clears it.
     */
    public boolean late;
    public Image back;
    public Image splash;
    /**
     * 0 error, 1 splash, 2 play, 3 level cleared, 4 game over, 5 top-ten prompt, as switched in
     * paint.
     */
    public int gamestate;
    public Image nums[] = new Image[9];
    public Image boobs;
    public Image grab;
    public Image dm;
    public String conts;
    public String imList[] = new String[6];
    public int frame;
    /**
     * Index of the lit cell, chosen by ping(); hazir() sets 10, which matches no cell.
     */
    public int atsayi;
    public int wd;
    public int he;
    public kutu ks[] = new kutu[9];
    /**
     * Presses left: every key press costs one, a grab gives it back, and the game ends when it
     * drops below one.
     */
    public int click;
    public int time;
    public int timenow;
    public int timeold;
    /**
     * Bonus carried into the next level, a third of the presses left, set in check() together with
     * ttime, half the time left.
     */
    public int tclick;
    public int ttime;
    public Random Rnd;
    public int grabnum;
    /**
     * Vertical position of the picture that bounces on the game-over screen; vy is its step per
     * paint, flipped at the edges.
     */
    public int goy;
    public int vy;
    public int score;
    public int level;

    public cnv()
    {
        Rnd = new Random();
        goy = 0;
        vy = 3;
        resimler();
        hazir();
    }

    public void hazir()
    {
        frame = 0;
        gameover = false;
        png = true;
        atsayi = 10;
        click = 18;
        score = 0;
        h.score = score;
        level = 0;
        gamestate = 1;
        timenow = (int)System.currentTimeMillis();
        timeold = (int)System.currentTimeMillis();
        // A new game gets 100 ticks and 18 presses; later levels start from 100 - level*5 plus the
        // carried bonus.
        time = 100;
        late = false;
        try
        {
            splash = Image.createImage("/Splash.png");
        }
        catch(IOException ex)
        {
            conts = "/Splash.png";
        }
        // a failed image load leaves its name in conts and shows the error screen
        if(conts != "ok")
            gamestate = 0;
        for(int i = 0; i < 9; i++)
        {
            ks[i].aktif = false;
            ks[i].gorunur = true;
            ks[i].grabbed = false;
        }

    }

    public void resimler()
    {
        // Stays ok unless a load below fails; a later failure overwrites an earlier name, and
        // hazir() then shows the error screen.
        conts = "ok";
        wd = getWidth();
        he = getHeight();
        h = new hlpvs();
        // 3x3 grid, leaving 20 pixels at the bottom for the status bar
        int cellHeight = (he - 20) / 3;
        ks[0] = new kutu(0, 0, wd / 3, cellHeight);
        ks[1] = new kutu(wd / 3, 0, wd / 3, cellHeight);
        ks[2] = new kutu(2 * (wd / 3), 0, wd / 3, cellHeight);
        ks[3] = new kutu(0, cellHeight, wd / 3, cellHeight);
        ks[4] = new kutu(wd / 3, cellHeight, wd / 3, cellHeight);
        ks[5] = new kutu(2 * (wd / 3), cellHeight, wd / 3, cellHeight);
        ks[6] = new kutu(0, 2 * cellHeight, wd / 3, cellHeight);
        ks[7] = new kutu(wd / 3, 2 * cellHeight, wd / 3, cellHeight);
        ks[8] = new kutu(2 * (wd / 3), 2 * cellHeight, wd / 3, cellHeight);
        imList[0] = "/pic_0.png";
        imList[1] = "/pic_1.png";
        imList[2] = "/pic_2.png";
        imList[3] = "/pic_3.png";
        imList[4] = "/pic_4.png";
        imList[5] = "/pic_5.png";
        // Later backgrounds and the game-over picture are tried now too, so that a missing one
        // shows the error screen at the start. pic_0 is tried last and stays up.
        for(int i = 5; i >= 0; i--)
            try
            {
                back = Image.createImage(imList[i]);
            }
            catch(IOException ex)
            {
                conts = imList[i];
            }
        try
        {
            // Only tested for presence here; keyPressed loads it into splash when the splash
            // screen is left.
            Image.createImage("/gameover.png");
        }
        catch(IOException ex)
        {
            conts = "/gameover.png";
        }
        try
        {
            dm = Image.createImage("/dume.png");
        }
        catch(IOException ex)
        {
            conts = "/dume.png";
        }
        try
        {
            // nums[j] is the digit picture drawn on cell j while it is not lit.
            nums[0] = Image.createImage("/1.png");
        }
        catch(IOException ex)
        {
            conts = "/1.png";
        }
        try
        {
            nums[1] = Image.createImage("/2.png");
        }
        catch(IOException ex)
        {
            conts = "/2.png";
        }
        try
        {
            nums[2] = Image.createImage("/3.png");
        }
        catch(IOException ex)
        {
            conts = "/3.png";
        }
        try
        {
            nums[3] = Image.createImage("/4.png");
        }
        catch(IOException ex)
        {
            conts = "/4.png";
        }
        try
        {
            nums[4] = Image.createImage("/5.png");
        }
        catch(IOException ex)
        {
            conts = "/5.png";
        }
        try
        {
            nums[5] = Image.createImage("/6.png");
        }
        catch(IOException ex)
        {
            conts = "/6.png";
        }
        try
        {
            nums[6] = Image.createImage("/7.png");
        }
        catch(IOException ex)
        {
            conts = "/7.png";
        }
        try
        {
            nums[7] = Image.createImage("/8.png");
        }
        catch(IOException ex)
        {
            conts = "/8.png";
        }
        try
        {
            nums[8] = Image.createImage("/9.png");
        }
        catch(IOException ex)
        {
            conts = "/9.png";
        }
        try
        {
            boobs = Image.createImage("/bs.png");
        }
        catch(IOException ex)
        {
            conts = "/bs.png";
        }
        try
        {
            grab = Image.createImage("/gotcha.png");
        }
        catch(IOException ex)
        {
            conts = "/gotcha.png";
        }
    }

    public void run()
    {
        while(!gameover)
        {
            if(late)
            {
                // After a grab, paint set late; the one-second wait keeps the grab picture up
                // before the next ping() hides that cell.
                gecik(1000);
                late = false;
            }
            timenow = (int)System.currentTimeMillis();
            // check() runs on every pass during play, not only on ticks, so a cleared grid or no
            // presses left is seen without waiting for a tick.
            if(gamestate == 2)
                check();
            // Tick length is 800 - level*75 ms: 800 at level 0, 500 at level 4, 50 at level 10;
            // from level 11 it is below zero and every pass ticks.
            if(timenow - timeold > 800 - level * 75 && png)
            {
                timeold = timenow;
                // The splash waits for a key, so it costs no time.
                if(gamestate != 1)
                    time--;
                // frame 0, 1, 2 picks which status label paint shows, so Time, Scor and God take
                // turns, one tick each.
                frame = (frame + 1) % 3;
                ping();
            }
        }

    }

    public void paint(Graphics g)
    {
        switch(gamestate)
        {
        case 1:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.drawImage(splash, wd / 2, he / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            if(frame == 1)
                g.drawString("Press a any key.", wd / 2, he - 2, Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 2:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.drawImage(back, wd / 2, he / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(43, 203, 0);
            g.fillRect(0, he - 23, wd, 23);
            // Hidden cells draw nothing, so the background shows through; a visible cell gets dm
            // with the grab, lit or digit picture over it.
            for(int j = 0; j < 9; j++)
                if(ks[j].gorunur)
                {
                    g.drawImage(dm, ks[j].x + ks[j].w / 2, ks[j].y + ks[j].h / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if(ks[j].aktif)
                        if(ks[j].grabbed)
                        {
                            g.drawImage(grab, ks[j].x + ks[j].w / 2, ks[j].y + ks[j].h / 2, Graphics.HCENTER | Graphics.VCENTER);
                            // Grab rewards are applied on the first paint of a grab, which sets
                            // late. The next ping() hides the cell and clears grabbed.
                            if(!late)
                            {
                                late = true;
                                // The press that grabbed cost a click, and this gives it back. At
                                // level 2 a grab adds 30 points and 2 ticks.
                                click++;
                                time += 2;
                                score += 10 * (level + 1);
                            }
                        } else
                        {
                            g.drawImage(boobs, ks[j].x + ks[j].w / 2, ks[j].y + ks[j].h / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    else
                        g.drawImage(nums[j], ks[j].x + ks[j].w / 2, ks[j].y + ks[j].h / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

            g.setColor(255, 255, 255);
            if(frame == 0)
                g.drawString((new StringBuffer("Time:")).append(String.valueOf(time)).toString(), 0, he - 2, Graphics.LEFT | Graphics.BOTTOM);
            if(frame == 1)
                g.drawString((new StringBuffer("Scor:")).append(String.valueOf(score)).toString(), wd / 2, he - 2, Graphics.HCENTER | Graphics.BOTTOM);
            if(frame == 2)
                g.drawString((new StringBuffer("God:")).append(String.valueOf(click)).toString(), wd, he - 2, Graphics.RIGHT | Graphics.BOTTOM);
            break;

        case 3:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.drawImage(back, wd / 2, he / 2, Graphics.HCENTER | Graphics.VCENTER);
            time = 100 - level * 5;
            click = 18;
            g.setColor(0, 0, 0);
            g.drawString("Press a any key", 0, he - 2, Graphics.LEFT | Graphics.BOTTOM);
            break;

        case 4:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.drawImage(back, wd / 2, he / 2, Graphics.HCENTER | Graphics.VCENTER);
            time = 100 - level * 5;
            click = 18;
            g.setColor(43, 203, 0);
            g.fillRect(0, he - 23, wd, 23);
            g.setColor(255, 255, 255);
            g.drawString("Press a key", 0, he - 2, Graphics.LEFT | Graphics.BOTTOM);
            // splash holds the picture keyPressed loaded from /gameover.png on leaving the splash,
            // and each tick's repaint moves it by vy.
            g.drawImage(splash, wd / 2, goy + splash.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            goy += vy;
            // vy flips only once goy is past an edge, so the picture can overshoot by one step
            // before turning back.
            if(goy > he)
                vy *= -1;
            if(goy < 0)
                vy *= -1;
            break;

        case 5:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.drawImage(back, wd / 2, he / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(43, 203, 0);
            g.fillRect(0, he - 63, wd, 63);
            g.setColor(255, 255, 255);
            g.drawString("Good Scor!!", 0, he - 42, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("To enter list.", 0, he - 22, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Select Ok.", 0, he - 2, Graphics.LEFT | Graphics.BOTTOM);
            // Ending run() here lets Dark's Ok handler, which tests gameover, open the name form.
            gameover = true;
            break;

        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, wd, he);
            g.setColor(255, 0, 0);
            // conts names the image that failed to load.
            g.drawString((new StringBuffer(String.valueOf(conts))).append(" Does not mean anything to me").toString(), 20, 80, Graphics.TOP | Graphics.LEFT);
            break;
        }
    }

    protected void keyPressed(int keyCode)
    {
        // After any of the state branches below, the same press still costs a click and can pick a
        // cell further down.
        if(gamestate == 1)
        {
            gamestate = 2;
            try
            {
                splash = Image.createImage("/gameover.png");
            }
            catch(IOException ex)
            {
                conts = "/gameover.png";
            }
        }
        if(gamestate == 3)
        {
            level++;
            // Example: clearing level 0 with 40 ticks and 9 presses left gives ttime 20 and tclick
            // 3, so level 1 starts at 95 + 20 = 115 ticks and 21 presses, less the one this press
            // costs below.
            time = 100 - level * 5 + ttime;
            click = 18 + tclick;
            try
            {
                // Backgrounds repeat every six levels: level 7 uses imList[1].
                back = Image.createImage(imList[level % 6]);
            }
            catch(IOException ex)
            {
                conts = imList[level % 6];
            }
            for(int j = 0; j < 9; j++)
            {
                ks[j].aktif = false;
                ks[j].gorunur = true;
                ks[j].grabbed = false;
            }

            gamestate = 2;
        }
        if(gamestate == 4)
        {
            // check() copied this game's score into h.score before entering state 4, so the test
            // sees it.
            if(h.checkIfTopTenScore())
            {
                gamestate = 5;
            } else
            {
                // A new game starts from the splash, which hazir() loads.
                hazir();
            }
        }
        png = !png;
        click--;
        // keys '1'..'9' select grid cells 0..8
        if(!png)
            switch(keyCode)
            {
            case KEY_NUM1:
                grabnum = 0;
                break;

            case KEY_NUM2:
                grabnum = 1;
                break;

            case KEY_NUM3:
                grabnum = 2;
                break;

            case KEY_NUM4:
                grabnum = 3;
                break;

            case KEY_NUM5:
                grabnum = 4;
                break;

            case KEY_NUM6:
                grabnum = 5;
                break;

            case KEY_NUM7:
                grabnum = 6;
                break;

            case KEY_NUM8:
                grabnum = 7;
                break;

            case KEY_NUM9:
                grabnum = 8;
                break;
            }
        // A press only grabs when its digit matches the lit cell; paint then rewards it and ping()
        // hides the cell.
        if(grabnum != 10 && atsayi == grabnum)
            ks[grabnum].grabbed = true;
        // Reset so that a later press on a non-digit key selects no cell.
        grabnum = 10;
        repaint();
    }

    public void keyReleased(int keyCode)
    {
        png = true;
    }

    /**
     * Takes the product of two random ints, negates it if negative and returns its remainder by
     * limit; for example -23 becomes 23, and 23 % 9 = 5.
     */
    public int getarandomval(int limit)
    {
        boolean fault = true;
        int val = 0;
        while(fault)
            try
            {
                val = Rnd.nextInt() * Rnd.nextInt();
                if(val < 0)
                    val *= -1;
                fault = false;
            }
            catch(ArithmeticException ex)
            {
                fault = true;
            }

        return val % limit;
    }

    public void ping()
    {
        for(int i = 0; i < 9; i++)
        {
            // A cell grabbed during the last tick is hidden now, after paint has shown the grab
            // picture and counted its reward.
            if(ks[i].grabbed)
            {
                ks[i].gorunur = false;
                ks[i].grabbed = false;
            }
            ks[i].aktif = false;
        }

        // The new lit cell may be one already hidden; paint then draws nothing for it that tick.
        atsayi = getarandomval(9);
        ks[atsayi].aktif = true;
        repaint();
    }

    public void check()
    {
        boolean anyVisible = false;
        for(int i = 0; i < 9; i++)
            if(ks[i].gorunur)
                anyVisible = true;

        // Clearing every cell ends the level: 40 ticks left adds 400 points and carries 20 ticks,
        // and 9 presses left carry 3.
        if(!anyVisible)
        {
            gamestate = 3;
            score += time * 10;
            ttime = time / 2;
            tclick = click / 3;
        }
        // Tested after the clear, so running out of time or presses on the same pass still ends
        // the game in state 4.
        if(time < 1)
        {
            gamestate = 4;
            // Copied so that checkIfTopTenScore() and setRecord() in hlpvs see this game's score.
            h.score = score;
        }
        if(click < 1)
        {
            gamestate = 4;
            h.score = score;
        }
    }

    // busy-waits for the given number of milliseconds
    public void gecik(int millis)
    {
        int now = (int)System.currentTimeMillis();
        for(int start = (int)System.currentTimeMillis(); now - start < millis;)
            now = (int)System.currentTimeMillis();

    }
}
