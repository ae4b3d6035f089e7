/*
 * Exercises TaskDatabase on Robolectric's SQLite. It covers a full-field round trip, the
 * unfinished-task query under every sort key, the finished counts, deletion with attachment
 * cleanup, and tag seeding. Each test first calls AppState.reset() and then takes the shared
 * instance from TaskDatabase.getInstance. The counts assert that the task table holds no rows at
 * that point.
 */
package com.brisavan.todoreminderpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.brisavan.todoreminderpro.model.Sort;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {
    private Context context;
    private TaskDatabase db;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
    }

    /**
     * Builds a task with empty text fields, creation and update time 1, and every repeat field -1;
     * only title, description, due date and priority vary between the sort cases.
     */
    private static Task task(String title, String description, String dueDate, int priority) {
        return Task.builder().title(title).description(description).imagePath("").dueDate(dueDate)
                .finishTime("").scheduledDays("").creationTime("1").tags("").updateTime("1")
                .repeatHours(-1).repeatDays(-1).repeatWeeks(-1).repeatMonths(-1).repeatYears(-1)
                .priority(priority).build();
    }

    @Test
    public void savedTaskReadsBackWithEveryField() {
        Task task = Task.builder().title("Call Anna").description("about the trip").imagePath("/x/photo.jpg")
                .dueDate("1700000000000").finishTime("").scheduledDays("[2,4]").creationTime("1690000000000")
                .tags("[\"1\",\"3\"]").updateTime("1695000000000").hasNotification(true)
                .repeatFirstOfMonth(true).repeatLastOfMonth(false).repeatMiddleOfMonth(true)
                .repeatHours(3).repeatDays(-1).repeatWeeks(2).repeatMonths(-1).repeatYears(1).priority(2).build();
        long id = db.saveTask(task);
        assertTrue(id > 0);
        // The database assigns the id, so the expected task is the input task with that id.
        Task expected = task.toBuilder().id(id).build();
        assertEquals(expected, db.getTask((int) id));
        // queryTask and readTask are checked apart from getTask, showing that the cursor reader
        // alone maps every column.
        Cursor cursor = db.queryTask((int) id);
        assertTrue(cursor.moveToFirst());
        assertEquals(expected, TaskDatabase.readTask(cursor));
        assertTrue(TaskDatabase.isRecurring(expected));

        // The edit empties scheduledDays, sets each repeat field to -1 or 0 and clears the month
        // flags, after which isRecurring is false.
        Task edited = expected.toBuilder().title("Call Ben").scheduledDays("[]").repeatHours(-1)
                .repeatWeeks(0).repeatYears(-1).repeatFirstOfMonth(false).repeatMiddleOfMonth(false).build();
        // Saving a task that already has an id returns 1 rather than a new id, and getTask then
        // reads the edit back.
        assertEquals(1, db.saveTask(edited));
        assertEquals(edited, db.getTask((int) id));
        assertFalse(TaskDatabase.isRecurring(edited));
        // The next id has no row, so getTask returns null.
        assertNull(db.getTask((int) id + 1));
    }

    /**
     * Collects the titles that getUnfinishedTasks returns for the given sort, in cursor order;
     * try-with-resources closes the cursor.
     */
    private List<String> openTitles(String sort) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = db.getUnfinishedTasks(sort)) {
            while (cursor.moveToNext()) titles.add(TaskDatabase.readTask(cursor).getTitle());
        }
        return titles;
    }

    @Test
    public void openTasksComeBackInEachSortOrder() {
        db.saveTask(task("b", "z", "1000", 1));
        db.saveTask(task("c", "x", "900", 3));
        db.saveTask(task("a", "y", "5000", 2));
        // The finished task would come first under every key (title "0", due 1, priority 0), so
        // its absence shows that finished rows are filtered out.
        Task finished = task("0", "0", "1", 0);
        finished.setFinished(true);
        db.saveTask(finished);

        Map<String, List<String>> expected = new LinkedHashMap<>();
        // c before b shows that due dates compare as numbers, since as text "1000" would sort
        // before "900".
        expected.put(Sort.DUE_DATE_ASC, Arrays.asList("c", "b", "a"));
        expected.put(Sort.DUE_DATE_DESC, Arrays.asList("a", "b", "c"));
        expected.put(Sort.PRIORITY_ASC, Arrays.asList("b", "a", "c"));
        expected.put(Sort.PRIORITY_DESC, Arrays.asList("c", "a", "b"));
        expected.put(Sort.TITLE_ASC, Arrays.asList("a", "b", "c"));
        expected.put(Sort.TITLE_DESC, Arrays.asList("c", "b", "a"));
        expected.put(Sort.DESCRIPTION_ASC, Arrays.asList("c", "a", "b"));
        expected.put(Sort.DESCRIPTION_DESC, Arrays.asList("b", "a", "c"));
        // All three share creation time 1, so these two orders follow save order (b, c, a) and its
        // reverse.
        expected.put(Sort.CREATION_DATE_ASC, Arrays.asList("b", "c", "a"));
        expected.put(Sort.CREATION_DATE_DESC, Arrays.asList("a", "c", "b"));
        // A null sort gives the same order as ascending due date.
        expected.put(null, Arrays.asList("c", "b", "a"));
        for (Map.Entry<String, List<String>> e : expected.entrySet()) {
            // The sort key is the assertion message, so a failure names the order that broke.
            assertEquals(String.valueOf(e.getKey()), e.getValue(), openTitles(e.getKey()));
        }
    }

    @Test
    public void finishingATaskChangesBothCounts() {
        String now = String.valueOf(System.currentTimeMillis());
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        Task current = task("now", "", "", 0);
        current.setUpdateTime(now);
        Task old = task("old", "", "", 0);
        // Updated a month ago, so this task adds to the overall finished totals but not to this
        // month's.
        old.setUpdateTime(String.valueOf(lastMonth.getTimeInMillis()));
        int id = (int) db.saveTask(current);
        int oldId = (int) db.saveTask(old);
        assertEquals(2, db.countByFinished(false));
        assertEquals(0, db.countByFinished(true));

        // setTaskFinished stores the time it is given as finishTime, which getTask reads back
        // below.
        db.setTaskFinished(id, now, true);
        db.setTaskFinished(oldId, now, true);
        assertEquals(0, db.countByFinished(false));
        assertEquals(2, db.countByFinished(true));
        assertEquals(now, db.getTask(id).getFinishTime());
        // only the task updated this month counts for this month
        assertEquals(1, db.countFinishedThisMonth(true));

        // Reopening the current task moves it from one count to the other; this month then holds
        // one open task and no finished one, while the old task stays finished.
        db.setTaskFinished(id, "2", false);
        assertEquals(1, db.countByFinished(false));
        assertEquals(1, db.countByFinished(true));
        assertFalse(db.getTask(id).isFinished());
        assertEquals(1, db.countFinishedThisMonth(false));
    }

    @Test
    public void deletingATaskRemovesItsRowAndItsPdf() throws Exception {
        File pdf = File.createTempFile("doc", ".pdf", context.getCacheDir());
        File photo = File.createTempFile("photo", ".jpg", context.getCacheDir());
        Task withPdf = task("pdf", "", "", 0);
        withPdf.setImagePath(pdf.getPath());
        Task withPhoto = task("photo", "", "", 0);
        withPhoto.setImagePath(photo.getPath());
        long pdfId = db.saveTask(withPdf);
        long photoId = db.saveTask(withPhoto);
        NotificationManager nm = context.getSystemService(NotificationManager.class);

        // deleteTask takes the id as a string along with a NotificationManager.
        db.deleteTask(context, String.valueOf(pdfId), nm);
        db.deleteTask(context, String.valueOf(photoId), nm);
        assertNull(db.getTask((int) pdfId));
        assertNull(db.getTask((int) photoId));
        // Deletion leaves the database's currentCursor closed.
        assertTrue(db.currentCursor.isClosed());
        // Only the .pdf attachment is deleted with its task; the .jpg file stays on disk.
        assertFalse(pdf.exists());
        assertTrue(photo.exists());
        assertEquals(0, db.countByFinished(false));
    }

    @Test
    public void theSixTagsAreSeededOnce() {
        assertEquals(6, db.getAllTags().size());
        // Renames tag 3 directly in SQL, so the next open can show whether seeding overwrites
        // edits.
        db.database.execSQL("UPDATE tag SET customTitle = ? WHERE id = 3", new Object[]{"Work"});
        // A second TaskDatabase on the same context opens the same data; six tags with the custom
        // title intact show that the tags are neither added twice nor reset.
        TaskDatabase again = new TaskDatabase(context);
        List<Tag> tags = again.getAllTags();
        assertEquals(6, tags.size());
        assertEquals("Red", tags.get(0).getDefaultTitle());

        Task tagged = task("t", "", "", 0);
        tagged.setTags("[\"1\",\"3\"]");
        // loadTags resolves the JSON list of id strings to Tag rows: id 1 is Red and id 3 is Blue,
        // now titled Work.
        List<Tag> loaded = again.loadTags(tagged);
        assertEquals(2, loaded.size());
        assertEquals("#FA5657", loaded.get(0).getHexBackgroundColor());
        assertEquals("Work", loaded.get(1).getCustomTitle());
        assertEquals("Blue", loaded.get(1).getDefaultTitle());
    }
}
