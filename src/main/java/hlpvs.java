/*
 * Keeps a top-ten table in a record store and builds the forms that show it and ask for a name.
 * Records 1 to 10 hold entries in falling score order, and record 11 holds the last name given;
 * populateTopTen() fills them on first use. checkIfTopTenScore() must run before showTopTenForm(),
 * since it sets lastNameEntered. setRecord() then inserts score, the field the game copies its
 * score into.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class hlpvs
{

    public hlpvs()
    {
        score = 0;
        try
        {
            // Created if missing; if opening fails, toptenScores stays null and the methods below
            // end in their catch blocks, so the list stays empty and no score qualifies.
            toptenScores = RecordStore.openRecordStore("TOPTEN_ESLESTIRMECE", true);
        }
        catch(Exception ex) { }
    }

    public void showTopTenScreen()
    {
        toptenScreen = new Form("TOP 10");
        try
        {
            if(toptenScores.getNumRecords() == 0)
                populateTopTen();
            for(int i = 1; i < 11; i++)
            {
                String data = new String(toptenScores.getRecord(i));
                // Splits at the first colon, so "650:A Merchant" shows as "1. 650 - A Merchant".
                toptenScreen.append(new StringItem("", (new StringBuffer(String.valueOf(i))).append(". ").append(data.substring(0, data.indexOf(":"))).append(" - ").append(data.substring(data.indexOf(":") + 1)).append("\n").toString()));
            }

        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void kayitekle(int score, String name)
        throws Exception
    {
        String record = (new StringBuffer(String.valueOf(score))).append(":").append(name).toString();
        toptenScores.addRecord(record.getBytes(), 0, record.getBytes().length);
    }

    // records 1..10 hold "score:name", record 11 holds the last name entered
    public void populateTopTen()
        throws Exception
    {
        kayitekle(650, "A Merchant");
        kayitekle(550, "Should");
        kayitekle(500, "Never Advise");
        kayitekle(450, "A Ronin...");
        kayitekle(400, "Especially");
        kayitekle(350, "About");
        kayitekle(275, "The Way");
        kayitekle(200, "Of The");
        kayitekle(100, "Sword...");
        kayitekle(50, "/Hagakure...");
        toptenScores.addRecord("---".getBytes(), 0, "---".length());
    }

    public void showTopTenForm()
    {
        // The seeded placeholder name shows as an empty field.
        if(lastNameEntered.equals("---"))
            lastNameEntered = "";
        // The 15-character limit matches the length setRecord() cuts names to.
        nickInput = new TextField("Name:", lastNameEntered, 15, TextField.ANY);
        toptenForm = new Form("TOP 10");
        toptenForm.append("Congratulation!\nYou can enter TOP 10 scor table");
        toptenForm.append(nickInput);
    }

    public boolean checkIfTopTenScore()
    {
        try
        {
            if(toptenScores.getNumRecords() == 0)
                populateTopTen();
            int lowestScore = Integer.parseInt(new String(toptenScores.getRecord(10)).substring(0, (new String(toptenScores.getRecord(10))).indexOf(":")));
            // A tie with the tenth entry qualifies: a score of 50 against a lowest score of 50
            // returns true.
            if(lowestScore > score)
            {
                return false;
            } else
            {
                lastNameEntered = new String(toptenScores.getRecord(11));
                return true;
            }
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
        return false;
    }

    public void setRecord(String name)
    {
        if(name.length() > 15)
            name = name.substring(0, 15);
        if(name.equals(""))
            name = "PLAYER";
        String thisScore = (new StringBuffer(String.valueOf(score))).append(":").append(name).toString();
        try
        {
            for(int i = 10; i > 0; i--)
            {
                String data = new String(toptenScores.getRecord(i));
                int storedScore = Integer.parseInt(data.substring(0, data.indexOf(":")));
                // Scanning up from rank 10, i is the lowest entry scoring at least as much as the
                // new one, and the new entry goes just below it; the second test only matches when
                // even rank 1 is beaten.
                if(storedScore >= score || i == 1 && score > storedScore)
                {
                    // shift the lower entries down by one
                    for(int j = 9; j > i; j--)
                        toptenScores.setRecord(j + 1, toptenScores.getRecord(j), 0, toptenScores.getRecord(j).length);

                    // Example: with 650, 550, 500 on top, a score of 520 stops at i = 2, records 3
                    // to 9 move to 4 to 10, the old tenth entry is dropped and 520 is written to
                    // record 3. A tie at i = 10 overwrites record 10.
                    if(i == 10 || i == 1)
                        if(i == 1)
                        {
                            if(score > storedScore)
                            {
                                toptenScores.setRecord(2, toptenScores.getRecord(1), 0, toptenScores.getRecord(1).length);
                                toptenScores.setRecord(1, thisScore.getBytes(), 0, thisScore.getBytes().length);
                            } else
                            {
                                toptenScores.setRecord(2, thisScore.getBytes(), 0, thisScore.getBytes().length);
                            }
                        } else
                        {
                            toptenScores.setRecord(i, thisScore.getBytes(), 0, thisScore.getBytes().length);
                        }
                    else
                        toptenScores.setRecord(i + 1, thisScore.getBytes(), 0, thisScore.getBytes().length);
                    // Kept as the default name for the next form.
                    toptenScores.setRecord(11, name.getBytes(), 0, name.getBytes().length);
                    return;
                }
            }

        }
        catch(Exception ex) { }
    }

    public Form helpScreen;
    public TextField nickInput;
    public RecordStore toptenScores;
    public Form toptenForm;
    public Form toptenScreen;
    public String lastNameEntered;
    /**
     * Score under test, set by cnv before checkIfTopTenScore() and setRecord() run.
     */
    public int score;
}
