/*
 * Saves chart rows through DatabaseHandler into the Robolectric application's database, which
 * starts empty in each test, and reads them back by user id and chart id. The tests pin four
 * rules: saving an existing id updates that row and keeps its creation date; listing puts the
 * latest modification first; the next id is one past the highest id; and deleting an id that was
 * never stored still reports success.
 */
package com.lordavan.piechart.maker.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The storage rules that saving, editing, deleting and listing charts rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Every row belongs to user "1", and only the chart id and title vary between saves.
     */
    private boolean save(String idPieChart, String title) throws InterruptedException {
        // Keeps the modification dates of successive saves apart.
        Thread.sleep(5);
        PieChartItem item = new PieChartItem();
        item.setIdUser("1");
        item.setIdPieChart(idPieChart);
        item.setTitle(title);
        item.setShowPercentage("2");
        item.setJson("{}");
        item.setThumb("");
        return databaseHandler.savePieChartItem(item);
    }

    @Test
    public void updateKeepsCreationDateAndListsNewestFirst() throws Exception {
        assertTrue(save("1", "First"));
        String created = databaseHandler.getPieChartItem("1", "1").getCreationDate();
        assertTrue(save("2", "Second"));
        assertTrue(save("1", "First edited"));

        PieChartItem edited = databaseHandler.getPieChartItem("1", "1");
        assertEquals("First edited", edited.getTitle());
        assertEquals(created, edited.getCreationDate());
        // Dates are compared as strings, which the test relies on sorting in time order.
        assertTrue(edited.getModificationDate().compareTo(created) > 0);

        ArrayList<PieChartItem> items = databaseHandler.getPieChartItems("1");
        assertEquals(2, items.size());
        // Chart 1 was saved last, so it comes first even though it was created before chart 2.
        assertEquals("1", items.get(0).getIdPieChart());
        assertEquals("2", items.get(1).getIdPieChart());
    }

    @Test
    public void nextIdFollowsNumericOrder() throws Exception {
        // An empty table gives "1".
        assertEquals("1", databaseHandler.getNextPieChartItemID("1"));
        save("9", "Nine");
        save("10", "Ten");
        // With ids 9 and 10, text order would rank "9" highest and give "10"; "11" shows the ids
        // compare as numbers.
        assertEquals("11", databaseHandler.getNextPieChartItemID("1"));
    }

    @Test
    public void deleteRemovesTheChartAndAMissingChartCountsAsDeleted() throws Exception {
        save("1", "Gone");
        assertTrue(databaseHandler.deletePieChartItem("1", "1"));
        assertNull(databaseHandler.getPieChartItem("1", "1"));
        assertTrue(databaseHandler.deletePieChartItem("1", "42"));
    }
}
