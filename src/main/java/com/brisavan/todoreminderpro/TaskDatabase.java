/*
 * Keeps the app's SQLite data: tasks, tags, rewards and a paid flag, shared through the one
 * instance that getInstance creates. The constructor opens a writable database, creates any
 * missing tables and adds six colour tags, skipping ids that already exist; onUpgrade adds columns
 * to older schema versions. saveTask turns Task objects into rows, and readTask or getTask turn
 * rows back into tasks, with column defaults filling in values that can't be read. Cursors from
 * getUnfinishedTasks and queryTask belong to the caller, but queryTask's latest cursor is also
 * kept in currentCursor, which close releases.
 */
package com.brisavan.todoreminderpro;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.utils.Utils;
import files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TaskDatabase extends SQLiteOpenHelper {
    /**
     * Null until getInstance first runs; after that it is the object every getInstance call
     * returns.
     */
    public static TaskDatabase instance;

    /**
     * Most recent cursor from queryTask. getTask closes it, and close() closes it if it is still
     * set.
     */
    public Cursor currentCursor;
    /**
     * Opened in the constructor and set to null by close(), so no method that uses it may run
     * after close().
     */
    public SQLiteDatabase database;

    public TaskDatabase(final Context context) {
        // Version 6. getWritableDatabase on the next line runs onUpgrade when the stored database
        // has a lower version.
        super(context, "taskDB", null, 6);
        database = getWritableDatabase();

        // The tables are made here because onCreate is empty, so a fresh install gets the full
        // version 6 schema, and IF NOT EXISTS makes this do nothing on later launches. Any failure
        // is only logged and construction goes on.
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS task (" +
                    "`id` INTEGER primary key AUTOINCREMENT, " +
                    "`title` String DEFAULT ``," +
                    "`description` String DEFAULT ``," +
                    "`image_path` String DEFAULT ``," +
                    "`due_date` String DEFAULT ``," +
                    "`isFinished` INTEGER DEFAULT 0," +
                    "`finishTime` String DEFAULT ``," +
                    "`hasNotification` INTEGER DEFAULT 0," +
                    "`scheduledDays` String DEFAULT ``," +
                    "`creationTime` String DEFAULT `0`," +
                    "`repeatHours` INTEGER DEFAULT -1," +
                    "`repeatDays` INTEGER DEFAULT -1," +
                    "`repeatWeeks` INTEGER DEFAULT -1," +
                    "`repeatMonths` INTEGER DEFAULT -1," +
                    "`repeatYears` INTEGER DEFAULT -1," +
                    "`repeatFirstOfMonth` INTEGER DEFAULT -1," +
                    "`repeatLastOfMonth` INTEGER DEFAULT -1," +
                    "`repeatMiddleOfMonth` INTEGER DEFAULT -1," +
                    "`tags` String DEFAULT ``," +
                    "`priority` INTEGER DEFAULT 0," +
                    "`updateTime` String DEFAULT `0`" +
                    ")");
            database.execSQL("CREATE TABLE IF NOT EXISTS rewards (" +
                    "`id` INTEGER primary key AUTOINCREMENT, " +
                    "`reward` String DEFAULT ``)");
            database.execSQL("CREATE TABLE IF NOT EXISTS paid (" +
                    "`id` INTEGER primary key, " +
                    "`isAppPaid` INTEGER DEFAULT 0)");
            database.execSQL("CREATE TABLE IF NOT EXISTS tag (" +
                    "`id` INTEGER primary key, " +
                    "`defaultTitle` String," +
                    "`customTitle` String DEFAULT ``," +
                    "`hexBackgroundColor` String)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // insertTag ignores id conflicts, so these six tags are added once, and later launches
        // leave existing rows, custom titles included, unchanged.
        insertTag(Tag.builder().id("1").hexBackgroundColor("#FA5657").defaultTitle(context.getResources().getString(R.string.red)).customTitle("").build());
        insertTag(Tag.builder().id("2").hexBackgroundColor("#9ede78").defaultTitle(context.getResources().getString(R.string.green)).customTitle("").build());
        insertTag(Tag.builder().id("3").hexBackgroundColor("#3dc1db").defaultTitle(context.getResources().getString(R.string.blue)).customTitle("").build());
        insertTag(Tag.builder().id("4").hexBackgroundColor("#FF2993").defaultTitle(context.getResources().getString(R.string.pink)).customTitle("").build());
        insertTag(Tag.builder().id("5").hexBackgroundColor("#FFA500").defaultTitle(context.getResources().getString(R.string.orange)).customTitle("").build());
        insertTag(Tag.builder().id("6").hexBackgroundColor("#5b5bf0").defaultTitle(context.getResources().getString(R.string.purple)).customTitle("").build());
    }

    /**
     * Maps a sort key to an ORDER BY clause. Null or empty gives due_date * 1, and an unknown key
     * falls to the default label, which shares the due date ascending case. Multiplying by 1 makes
     * SQLite compare due_date as a number, so 900 sorts before 1000 rather than after it as text
     * would.
     */
    public static String toSqlOrder(String input) {
        if (input == null || input.isEmpty())
            return "due_date * 1";

        switch (input) {
            default:
            case "due_date_asc":
                return "due_date * 1 asc";
            case "due_date_desc":
                return "due_date * 1 desc";
            case "priority_asc":
                return "priority asc";
            case "priority_desc":
                return "priority desc";
            case "title_asc":
                return "title asc";
            case "title_desc":
                return "title desc";
            case "description_asc":
                return "description asc";
            case "description_desc":
                return "description desc";
            // Creation order uses id, since AUTOINCREMENT ids only ever grow.
            case "creation_date_asc":
                return "id asc";
            case "creation_date_desc":
                return "id desc";
        }
    }

    /**
     * Reads the cursor's current row; the query must include all four tag columns, because a
     * missing one gives index -1 and the read fails.
     */
    public static Tag readTag(Cursor cursor) {
        return Tag.builder()
                .id(cursor.getString(cursor.getColumnIndex("id")))
                .defaultTitle(cursor.getString(cursor.getColumnIndex("defaultTitle")))
                .customTitle(cursor.getString(cursor.getColumnIndex("customTitle")))
                .hexBackgroundColor(cursor.getString(cursor.getColumnIndex("hexBackgroundColor")))
                .build();
    }

    /**
     * Builds a Task from the cursor's current row, and falls back to the table's own defaults for
     * any column that can't be read. The three month flags are true only for a stored 1, so the
     * default -1 and a stored 0 both give false.
     */
    public static Task readTask(Cursor cursor) {
        Task.TaskBuilder builder = Task.builder();

        builder.id(cursor.getInt(cursor.getColumnIndex("id")));
        builder.title(getStringOrDefault(cursor, "title", ""));
        builder.description(getStringOrDefault(cursor, "description", ""));
        builder.imagePath(getStringOrDefault(cursor, "image_path", ""));
        builder.dueDate(getStringOrDefault(cursor, "due_date", ""));
        builder.isFinished(getIntOrDefault(0, cursor, "isFinished") == 1);
        builder.finishTime(getStringOrDefault(cursor, "finishTime", ""));
        builder.hasNotification(getIntOrDefault(0, cursor, "hasNotification") == 1);
        builder.scheduledDays(getStringOrDefault(cursor, "scheduledDays", ""));
        builder.creationTime(getStringOrDefault(cursor, "creationTime", "0"));
        builder.repeatHours(getIntOrDefault(-1, cursor, "repeatHours"));
        builder.repeatDays(getIntOrDefault(-1, cursor, "repeatDays"));
        builder.repeatWeeks(getIntOrDefault(-1, cursor, "repeatWeeks"));
        builder.repeatMonths(getIntOrDefault(-1, cursor, "repeatMonths"));
        builder.repeatYears(getIntOrDefault(-1, cursor, "repeatYears"));
        builder.repeatFirstOfMonth(getIntOrDefault(-1, cursor, "repeatFirstOfMonth") == 1);
        builder.repeatLastOfMonth(getIntOrDefault(-1, cursor, "repeatLastOfMonth") == 1);
        builder.repeatMiddleOfMonth(getIntOrDefault(-1, cursor, "repeatMiddleOfMonth") == 1);
        builder.tags(getStringOrDefault(cursor, "tags", ""));
        builder.priority(getIntOrDefault(0, cursor, "priority"));
        builder.updateTime(getStringOrDefault(cursor, "updateTime", "0"));

        return builder.build();
    }

    /**
     * A task repeats when it has any scheduled day, any repeat interval above zero, or any of the
     * three month flags set. Both -1 and 0 mean no repeat, so repeatDays 0 with nothing else set
     * gives false.
     */
    public static boolean isRecurring(Task task) {
        if (!Utils.stringToIntegerList(task.getScheduledDays()).isEmpty()) return true;
        if (task.getRepeatHours() > 0) return true;
        if (task.getRepeatDays() > 0) return true;
        if (task.getRepeatWeeks() > 0) return true;
        if (task.getRepeatMonths() > 0) return true;
        if (task.getRepeatYears() > 0) return true;
        if (task.isRepeatFirstOfMonth()) return true;
        if (task.isRepeatMiddleOfMonth()) return true;
        if (task.isRepeatLastOfMonth()) return true;

        return false;
    }

    /**
     * A column missing from the query has index -1 and reading it throws, so the default is
     * returned. Note that the default comes first here but last in getStringOrDefault.
     */
    public static int getIntOrDefault(int defaultValue, Cursor cursor, String columnName) {
        try {
            return cursor.getInt(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Text version of getIntOrDefault: a column the cursor lacks gives the default instead of an
     * exception.
     */
    public static String getStringOrDefault(Cursor cursor, String columnName, String defaultValue) {
        try {
            return cursor.getString(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Built from the application context, so the shared instance holds no activity.
     */
    public static TaskDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The ids from Utils.stringToStringList are joined with commas into an IN list, so ids 1 and 3
     * give "where id in (1,3)". Ids with no tag row are skipped, and rows come back in no promised
     * order. A task with no tags gives an empty list without a query.
     */
    public ArrayList<Tag> loadTags(Task task) {
        ArrayList<Tag> tags = new ArrayList<>();

        if (task.getTags() != null && !task.getTags().isEmpty()) {
            List tagIds = Utils.stringToStringList(task.getTags());

            String sql = "select * from tag where id in (" + TextUtils.join(",", tagIds) + ")";
            Cursor cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Tag tag = readTag(cursor);
                    tags.add(tag);
                }
            }
            cursor.close();
        }

        return tags;
    }

    /**
     * Besides returning the cursor, it stores it in currentCursor, so a second call replaces the
     * field and leaves the earlier cursor to the caller.
     */
    public Cursor queryTask(int taskId) {
        String selectQuery = "select * from task where id=" + taskId;
        currentCursor = database.rawQuery(selectQuery, null);
        return currentCursor;
    }

    /**
     * Returns null when no row has this id, after closing the cursor. Unlike readTask, the first
     * nine columns are read without defaults, and the id comes from the argument rather than the
     * row.
     */
    public Task getTask(final int id) {
        Cursor cursor = queryTask(id);
        if (cursor != null && cursor.getCount() > 0) {
            // currentCursor is the cursor queryTask just returned. It starts before the first row,
            // so it must move there before any column is read.
            currentCursor.moveToFirst();
            Task.TaskBuilder builder = Task.builder();

            builder.id(id);
            builder.title(cursor.getString(cursor.getColumnIndex("title")));
            builder.description(cursor.getString(cursor.getColumnIndex("description")));
            builder.imagePath(cursor.getString(cursor.getColumnIndex("image_path")));
            builder.dueDate(cursor.getString(cursor.getColumnIndex("due_date")));
            builder.isFinished(cursor.getInt(cursor.getColumnIndex("isFinished")) == 1);
            builder.finishTime(cursor.getString(cursor.getColumnIndex("finishTime")));
            builder.hasNotification(cursor.getInt(cursor.getColumnIndex("hasNotification")) == 1);
            builder.scheduledDays(cursor.getString(cursor.getColumnIndex("scheduledDays")));
            builder.creationTime(getStringOrDefault(cursor, "creationTime", "0"));
            builder.repeatHours(getIntOrDefault(-1, cursor, "repeatHours"));
            builder.repeatDays(getIntOrDefault(-1, cursor, "repeatDays"));
            builder.repeatWeeks(getIntOrDefault(-1, cursor, "repeatWeeks"));
            builder.repeatMonths(getIntOrDefault(-1, cursor, "repeatMonths"));
            builder.repeatYears(getIntOrDefault(-1, cursor, "repeatYears"));
            builder.repeatFirstOfMonth(getIntOrDefault(-1, cursor, "repeatFirstOfMonth") == 1);
            builder.repeatLastOfMonth(getIntOrDefault(-1, cursor, "repeatLastOfMonth") == 1);
            builder.repeatMiddleOfMonth(getIntOrDefault(-1, cursor, "repeatMiddleOfMonth") == 1);
            builder.tags(getStringOrDefault(cursor, "tags", ""));
            builder.priority(getIntOrDefault(0, cursor, "priority"));
            builder.updateTime(getStringOrDefault(cursor, "updateTime", "0"));
            currentCursor.close();

            return builder.build();
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Counts tasks in the given finished state whose updateTime falls inside the current calendar
     * month, with both ends included. Calendar months start at 0, so 1 is added: March gives 2,
     * and 3 is passed to the month bounds.
     */
    public int countFinishedThisMonth(boolean finished) {
        int count = 0;

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;

        long startOfMonth = DateAndTimeUtils.getStartOfMonth(year, month);
        long endOfMonth = DateAndTimeUtils.getEndOfMonth(year, month);

        // The CAST makes the stored millisecond strings compare as numbers instead of character by
        // character.
        String sql = "SELECT COUNT(*) FROM task WHERE isFinished = ? AND CAST(updateTime AS INTEGER) BETWEEN ? AND ?";
        String[] args = new String[]{finished ? "1" : "0", String.valueOf(startOfMonth), String.valueOf(endOfMonth)};
        Cursor cursor = database.rawQuery(sql, args);

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * A tag whose id already exists is skipped, and the old row stays as it was.
     */
    public void insertTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("id", tag.getId());
        values.put("defaultTitle", tag.getDefaultTitle());
        values.put("customTitle", tag.getCustomTitle());
        values.put("hexBackgroundColor", tag.getHexBackgroundColor());
        database.insertWithOnConflict("tag", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * An id above 0 updates that row and returns the number of rows changed; any other id inserts
     * a new row and returns its id, or -1 if the insert fails. Booleans are stored as 1 or 0,
     * which readTask and getTask compare against 1.
     */
    public long saveTask(Task task) {
        ContentValues values = new ContentValues();
        values.put("title", task.getTitle());
        values.put("description", task.getDescription());
        values.put("image_path", task.getImagePath());
        values.put("due_date", task.getDueDate());
        values.put("isFinished", task.isFinished());
        values.put("finishTime", task.getFinishTime());
        values.put("hasNotification", task.isHasNotification());
        values.put("scheduledDays", task.getScheduledDays());
        values.put("creationTime", task.getCreationTime());
        values.put("repeatHours", task.getRepeatHours());
        values.put("repeatDays", task.getRepeatDays());
        values.put("repeatWeeks", task.getRepeatWeeks());
        values.put("repeatMonths", task.getRepeatMonths());
        values.put("repeatYears", task.getRepeatYears());
        values.put("repeatFirstOfMonth", task.isRepeatFirstOfMonth());
        values.put("repeatLastOfMonth", task.isRepeatLastOfMonth());
        values.put("repeatMiddleOfMonth", task.isRepeatMiddleOfMonth());
        values.put("tags", task.getTags());
        values.put("priority", task.getPriority());
        values.put("updateTime", task.getUpdateTime());

        if (task.getId() > 0) {
            return database.update("task", values, "id = ?", new String[]{task.getId() + ""});
        } else {
            return database.insert("task", null, values);
        }
    }

    /**
     * Marking a task unfinished leaves finishTime as it was. Marking it finished stores updateTime
     * in finishTime, and the updateTime column is not touched.
     */
    public void setTaskFinished(int id, String updateTime, boolean finished) {
        ContentValues values = new ContentValues();
        if (finished) {
            values.put("isFinished", 1);
            values.put("finishTime", updateTime);
        } else {
            values.put("isFinished", 0);
        }
        database.update("task", values, "id = ?", new String[]{"" + id});
    }

    /**
     * The task is read before its row is deleted so that its file path is still known. If that
     * step fails, it is logged and the row is deleted anyway. The notification with the same
     * numeric id is cancelled last.
     */
    public void deleteTask(Context context, String id, NotificationManager notificationManager) {
        // will also delete pdf
        try {
            // A non-numeric id throws here and is caught, and the delete below still runs with the
            // raw string.
            Task task = getTask(Integer.parseInt(id));
            if (task != null && task.getImagePath() != null && !task.getImagePath().isEmpty() && task.getImagePath().toLowerCase().endsWith(".pdf")) {
                String pdfPath = FileUtils.getFilePath(context, task.getImagePath());
                if (!pdfPath.isEmpty()) {
                    File file = new File(pdfPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.delete("task", "id = ?", new String[]{id});

        try {
            // Cancels the notification whose id equals the task id; a parse failure is only
            // logged.
            notificationManager.cancel(Integer.parseInt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the tracked cursor and the database before the helper's own close, and nulls both so
     * a second call skips them. The static instance still points to this closed object afterwards.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            if (currentCursor != null) {
                currentCursor.close();
                currentCursor = null;
            }
            database.close();
            database = null;
        }

        super.close();
    }

    /**
     * Empty: the constructor creates every table with IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * No case has a break, so each falls into the next. A version 3 database gets tags, then
     * priority, then updateTime, and each step adds the columns that version lacked, up to version
     * 6.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE task ADD COLUMN `scheduledDays` String DEFAULT ``;");
            case 2:
                db.execSQL("ALTER TABLE task ADD COLUMN `creationTime` String DEFAULT `0`;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatHours` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatDays` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatWeeks` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatMonths` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatYears` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatFirstOfMonth` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatLastOfMonth` INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE task ADD COLUMN `repeatMiddleOfMonth` INTEGER DEFAULT -1;");
            case 3:
                db.execSQL("ALTER TABLE task ADD COLUMN `tags` String DEFAULT ``;");
            case 4:
                db.execSQL("ALTER TABLE task ADD COLUMN `priority` INTEGER DEFAULT 0;");
            case 5:
                db.execSQL("ALTER TABLE task ADD COLUMN `updateTime` String DEFAULT `0`;");
                // Existing rows take updateTime from a set due date, and otherwise from the
                // upgrade moment in milliseconds. Because of this, countFinishedThisMonth can date
                // old tasks.
                String creationTime = Calendar.getInstance().getTimeInMillis() + "";
                db.execSQL("UPDATE task SET `updateTime` = CASE WHEN `due_date` IS NOT NULL AND `due_date` != '' AND `due_date` != '0' THEN `due_date` ELSE" + " '" + creationTime + "' END;");
        }
    }

    /**
     * Returns every tag row in no set order; an empty table gives an empty list.
     */
    public ArrayList getAllTags() {
        ArrayList list = new ArrayList();

        String selectQuery = "select * from tag";
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Tag tag = readTag(cursor);
                list.add(tag);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Only row id 1 with isAppPaid 1 counts. The try-with-resources block closes the cursor even
     * on return.
     */
    public boolean isAppPaid() {
        try (Cursor cursor = database.rawQuery("select * from paid where id=1 and isAppPaid=1", null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * INSERT OR REPLACE keeps a single row with id 1, however often this is called.
     */
    public void setAppPaid() {
        database.execSQL("INSERT OR REPLACE INTO paid (id, isAppPaid) VALUES (1, 1);");
    }

    /**
     * The reward text must match exactly; it is bound as a parameter.
     */
    public boolean isRewardAvailable(String reward) {
        try (Cursor cursor = database.rawQuery("SELECT * FROM rewards WHERE reward = ?", new String[]{reward})) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Nothing makes reward unique, so adding the same text twice stores two rows;
     * isRewardAvailable only checks that at least one exists.
     */
    public void addReward(String reward) {
        ContentValues values = new ContentValues();
        values.put("reward", reward);
        database.insert("rewards", null, values);
    }

    /**
     * Removes every row but keeps the table. AUTOINCREMENT ids go on counting from the old highest
     * value.
     */
    public void clearTable(String table) {
        database.delete(table, null, null);
    }

    /**
     * Counts every task in the given state, with no month limit, unlike countFinishedThisMonth.
     */
    public int countByFinished(boolean finished) {
        String sql = "SELECT COUNT(*) FROM task WHERE isFinished = ?";

        int count = 0;
        String[] args = new String[]{finished ? "1" : "0"};
        Cursor cursor = database.rawQuery(sql, args);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Returns an open cursor over unfinished tasks that the caller must close. The else branch
     * gives the same order as toSqlOrder's empty case.
     */
    public Cursor getUnfinishedTasks(final String input) {
        final String sql;
        if (input != null && !input.isEmpty()) {
            sql = "select * from task where isFinished=0 order by " + toSqlOrder(input);
        } else {
            sql = "select * from task where isFinished=0 order by due_date * 1";
        }

        return database.rawQuery(sql, null);
    }
}
