/*
 * Stores the app's devices, emoji animations with their frames, recently used animations and four
 * kinds of timer actions in a local SQLite database through OrmLite. Each table has a DAO that is
 * created on first use and cached in a field, and close() clears these caches so later calls fetch
 * fresh DAOs. When a query fails, reads return null, an empty list or a partial list. Writes log
 * failures instead of throwing, so callers cannot tell a failed write from a successful one except
 * where a boolean is returned. Upgrading the schema version drops every table and recreates it, so
 * stored rows do not survive an upgrade.
 */
package com.taltazo.tittle.support.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.RecentUsedAnimation;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerClockAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerMoodAction;
import com.taltazo.tittle.android.timer.model.TimerSwitchOffAction;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file for your application
    private static final String DATABASE_NAME = "tittle.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 26;

    // the DAO object we use to access the Device table
    private Dao<Device, Integer> deviceInfoDao = null;
    /**
     * Each DAO field starts null and is filled on first use by its getter. close() resets them all
     * to null.
     */
    private Dao<EmojiAnimation, Integer> emojiAnimationDao = null;
    private Dao<AnimationFrame, Integer> animationFrameDao = null;
    private Dao<RecentUsedAnimation, Integer> recentAnimationDao = null;
    private Dao<TimerLampAction, Integer> mTimerLampActionDao = null;
    private Dao<TimerSwitchOffAction, Integer> mTimerSwitchOffActionDao = null;
    private Dao<TimerMoodAction, Integer> mTimerMoodActionDao = null;
    private Dao<TimerClockAction, Integer> mTimerClockActionDao = null;


    public DatabaseHelper(Context context) {
        // The raw resource gives OrmLite its table configuration.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // createAllDatabase uses createTable, which does not skip existing tables. Its
            // SQLException is rethrown unchecked so that opening the database fails instead of
            // continuing without tables.
            createAllDatabase();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping must come before onCreate, because createTable would fail on tables that
            // still exist. oldVersion and newVersion are not consulted, so every upgrade discards
            // all stored data.
            dropAllDatabase();
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<Device, Integer> getDeviceDao() throws SQLException {
        // The DAO is looked up once and then reused until close() clears it.
        if (deviceInfoDao == null) {
            deviceInfoDao = getDao(Device.class);
        }
        return deviceInfoDao;
    }

    public void saveEmojiAnimations(List<EmojiAnimation> emojiAnimations) {
        for (EmojiAnimation emojiAnimation : emojiAnimations) {
            saveEmojiAnimation(emojiAnimation);
        }
    }

    public void saveEmojiAnimation(EmojiAnimation emojiAnimation) {
        try {
            Dao<EmojiAnimation, Integer> emojiDao = getAnimationDao();
            EmojiAnimation localEmoji = getEmojiAnimation(emojiAnimation.getId());
            // A row is written when there is no local copy, when the incoming animation carries
            // non-empty binary bytes, or when it is newer. For example, with local updatedAt 100,
            // an incoming 120 with null bytes is saved, and an incoming 100 with null bytes is
            // skipped. getEmojiAnimation returns null on any lookup error, so such an error also
            // leads to a save.
            if (localEmoji == null
                    || (emojiAnimation.getBinaryByte() != null && emojiAnimation.getBinaryByte().length > 0)
                    || (localEmoji.getUpdatedAt() < emojiAnimation.getUpdatedAt())) {
                emojiDao.createOrUpdate(emojiAnimation);
                Dao<AnimationFrame, Integer> animationFrameDao = getAnimationFrameDao();
                for (AnimationFrame frame : emojiAnimation.getFrames()) {
                    // Each frame is tagged with its parent's id so that the animation_id query in
                    // getEmojiAnimation finds it again.
                    frame.setAnimationId(emojiAnimation.getId());
                    animationFrameDao.createOrUpdate(frame);
                }
            }
        } catch (SQLException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public Device getDeviceByMacAddress(String macAddress) {
        Device device = null;
        try {
            QueryBuilder<Device, Integer> queryBuilder = getDeviceDao().queryBuilder();
            // Matches the macaddr column exactly. Only the first matching row is returned, and
            // null is returned when none match or the query fails.
            queryBuilder.where().eq("macaddr", macAddress);
            device = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    public List<Device> getAllDevices(){
        List<Device> devices = new ArrayList<Device>();
        try {
            Dao<Device, Integer> deviceDao = getDeviceDao();
            // If the query throws, the empty list created above is returned.
            devices = deviceDao.queryForAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        return devices;
    }

    public EmojiAnimation getEmojiAnimation(int emojiId) {
        EmojiAnimation animation = null;
        try {
            Dao<EmojiAnimation, Integer> emojiDao = getAnimationDao();
            // queryForId gives null when no row has this id. Frames live in their own table, so
            // they are loaded separately.
            animation = emojiDao.queryForId(emojiId);
            if (animation != null) {
                Dao<AnimationFrame, Integer> frameDao = getAnimationFrameDao();
                animation.setFrames(frameDao.queryForEq("animation_id", emojiId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An animation whose frames failed to load is discarded rather than returned
            // half-filled.
            animation = null;
        }
        return animation;
    }

    public List<EmojiAnimation> getEmojiAnimationByGroupId(int groupId) {
        List<EmojiAnimation> animations = new ArrayList<>();
        try {
            Dao<EmojiAnimation, Integer> emojiDao = getAnimationDao();
            QueryBuilder<EmojiAnimation, Integer> queryBuilder = emojiDao.queryBuilder();
            queryBuilder.where().eq("group_id", groupId);
            // The sort is descending, so the most recently updated animations come first. The list
            // is empty on failure.
            queryBuilder.orderBy("updated_at", false);
            animations = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animations;
    }


    public boolean saveRecentAnimations(EmojiAnimation animation, int type) {
        Calendar calendar = Calendar.getInstance();
        // Stamps the use with the current time. That time is what getRecentUsedAnimations sorts
        // by.
        RecentUsedAnimation usedAnimation = new RecentUsedAnimation(animation.getId(), type, calendar.getTime());
        try {
            getRecentAnimationDao().createOrUpdate(usedAnimation);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<EmojiAnimation> getRecentUsedAnimations(int type) {
        List<EmojiAnimation> recentAnimations = new ArrayList<>();
        try {
            QueryBuilder<RecentUsedAnimation, Integer> queryBuilder = getRecentAnimationDao().queryBuilder();
            // Returns at most six uses of the given type, newest date first.
            queryBuilder.limit(6l);
            queryBuilder.where().eq("type", type);
            queryBuilder.orderBy("date", false);
            for (RecentUsedAnimation usedAnimation : queryBuilder.query()) {
                // Each use is resolved through getEmojiAnimation, so frames are loaded. If the
                // animation row no longer exists, null is added to the list.
                recentAnimations.add(getEmojiAnimation(usedAnimation.getAnimationId()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return recentAnimations;
    }

    /**
     * Same lazy caching as getDeviceDao. The timer getters below follow this pattern too.
     */
    private Dao<EmojiAnimation, Integer> getAnimationDao() throws SQLException {
        if (emojiAnimationDao == null) {
            emojiAnimationDao = getDao(EmojiAnimation.class);
        }
        return emojiAnimationDao;
    }

    private Dao<AnimationFrame, Integer> getAnimationFrameDao() throws SQLException {
        if (animationFrameDao == null) {
            animationFrameDao = getDao(AnimationFrame.class);
        }
        return animationFrameDao;
    }

    private Dao<RecentUsedAnimation, Integer> getRecentAnimationDao() throws SQLException {
        if (recentAnimationDao == null) {
            recentAnimationDao = getDao(RecentUsedAnimation.class);
        }
        return recentAnimationDao;
    }

    private Dao<TimerLampAction, Integer> getTimerLampActionDao() throws SQLException {
        if (mTimerLampActionDao == null) {
            mTimerLampActionDao = getDao(TimerLampAction.class);
        }
        return mTimerLampActionDao;
    }

    private Dao<TimerMoodAction, Integer> getTimerMoodActionDao() throws SQLException {
        if (mTimerMoodActionDao == null) {
            mTimerMoodActionDao = getDao(TimerMoodAction.class);
        }
        return mTimerMoodActionDao;
    }

    private Dao<TimerSwitchOffAction, Integer> getTimerSwitchOffActionDao() throws SQLException {
        if (mTimerSwitchOffActionDao == null) {
            mTimerSwitchOffActionDao = getDao(TimerSwitchOffAction.class);
        }
        return mTimerSwitchOffActionDao;
    }

    private Dao<TimerClockAction, Integer> getTimerClockActionDao() throws SQLException {
        if (mTimerClockActionDao == null) {
            mTimerClockActionDao = getDao(TimerClockAction.class);
        }
        return mTimerClockActionDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Closes the connection before clearing the cache. The next getter call obtains a new DAO
        // through getDao.
        super.close();
        deviceInfoDao = null;
        emojiAnimationDao = null;
        animationFrameDao = null;
        recentAnimationDao = null;
        mTimerLampActionDao = null;
        mTimerSwitchOffActionDao = null;
        mTimerMoodActionDao = null;
        mTimerClockActionDao = null;
    }

    public void saveTimerAction(TimerLampAction timerAction) {
        try {
            // createOrUpdate inserts when no row has the action's id and updates otherwise.
            // Failures are only printed.
            getTimerLampActionDao().createOrUpdate(timerAction);
        } catch (SQLException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void saveTimerAction(TimerSwitchOffAction timerAction) {
        try {
            getTimerSwitchOffActionDao().createOrUpdate(timerAction);
        } catch (SQLException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void saveTimerAction(TimerMoodAction timerAction) {
        try {
            getTimerMoodActionDao().createOrUpdate(timerAction);
        } catch (SQLException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void saveTimerAction(TimerClockAction timerAction) {
        try {
            getTimerClockActionDao().createOrUpdate(timerAction);
        } catch (SQLException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects lamp, switch-off, mood and clock actions in that order, without sorting. If one
     * query fails, the actions already added are still returned.
     */
    public List<TimerAction> getTimerActions() {
        List<TimerAction> timerActions = new ArrayList<>();
        try {
            timerActions.addAll(getTimerLampActionDao().queryForAll());
            timerActions.addAll(getTimerSwitchOffActionDao().queryForAll());
            timerActions.addAll(getTimerMoodActionDao().queryForAll());
            timerActions.addAll(getTimerClockActionDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return timerActions;
    }

    public boolean removeTimerAction(TimerLampAction action) {
        try {
            // The delete count is not checked, so true is returned even when no row had this id.
            // false means only that an SQLException occurred.
            getTimerLampActionDao().deleteById(action.getId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeTimerAction(TimerSwitchOffAction action) {
        try {
            getTimerSwitchOffActionDao().deleteById(action.getId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeTimerAction(TimerMoodAction action) {
        try {
            getTimerMoodActionDao().deleteById(action.getId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeTimerAction(TimerClockAction action) {
        try {
            getTimerClockActionDao().deleteById(action.getId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void resetDatabase() {
        try {
            // Unlike onUpgrade, a failure here is only printed, which can leave the schema partly
            // dropped or partly created.
            dropAllDatabase();
            createAllDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates all eight tables. Each call fails if its table already exists.
     */
    private void createAllDatabase() throws SQLException {
        TableUtils.createTable(connectionSource, Device.class);
        TableUtils.createTable(connectionSource, EmojiAnimation.class);
        TableUtils.createTable(connectionSource, AnimationFrame.class);
        TableUtils.createTable(connectionSource, RecentUsedAnimation.class);
        TableUtils.createTable(connectionSource, TimerSwitchOffAction.class);
        TableUtils.createTable(connectionSource, TimerLampAction.class);
        TableUtils.createTable(connectionSource, TimerMoodAction.class);
        TableUtils.createTable(connectionSource, TimerClockAction.class);
    }

    private void dropAllDatabase() throws SQLException {
        // The true flag makes dropTable ignore errors such as a table that does not exist.
        TableUtils.dropTable(connectionSource, Device.class, true);
        TableUtils.dropTable(connectionSource, EmojiAnimation.class, true);
        TableUtils.dropTable(connectionSource, AnimationFrame.class, true);
        TableUtils.dropTable(connectionSource, RecentUsedAnimation.class, true);
        TableUtils.dropTable(connectionSource, TimerSwitchOffAction.class, true);
        TableUtils.dropTable(connectionSource, TimerLampAction.class, true);
        TableUtils.dropTable(connectionSource, TimerMoodAction.class, true);
        TableUtils.dropTable(connectionSource, TimerClockAction.class, true);
    }

    /**
     * clearTable deletes every row but keeps the four timer tables and their schema. Other tables
     * are untouched.
     */
    public void clearTimerList() {
        try {
            TableUtils.clearTable(connectionSource, TimerSwitchOffAction.class);
            TableUtils.clearTable(connectionSource, TimerLampAction.class);
            TableUtils.clearTable(connectionSource, TimerMoodAction.class);
            TableUtils.clearTable(connectionSource, TimerClockAction.class);
        }  catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveDevice(Device device) {
        try {
            Dao<Device, Integer> deviceInfoDao = getDeviceDao();
            // Looking the device up by MAC address makes a device seen again update its existing
            // row.
            Device deviceInDb = getDeviceByMacAddress(device.getMacaddr());
            if (deviceInDb != null) {
                // Copying the stored id makes createOrUpdate update that row instead of inserting
                // a duplicate.
                device.setId(deviceInDb.getId());
                // A version of 0 is treated as unknown and the stored value is kept. For example,
                // incoming versionHigh 0 with stored 3 saves 3, and incoming 5 saves 5.
                if (device.getVersionHigh() == 0) {
                    device.setVersionHigh(deviceInDb.getVersionHigh());
                }
                if (device.getVersionLow() == 0) {
                    device.setVersionLow(deviceInDb.getVersionLow());
                }

                // A null server or device version keeps the stored one. A non-null incoming value
                // replaces it.
                if (device.getServerVersion() == null && deviceInDb.getServerVersion() != null) {
                    device.setServerVersion(deviceInDb.getServerVersion());
                }
                if (device.getDeviceVersion() == null && deviceInDb.getDeviceVersion() != null) {
                    device.setDeviceVersion(deviceInDb.getDeviceVersion());
                }
            }
            deviceInfoDao.createOrUpdate(device);
        } catch (SQLException | IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void clearDeviceList() {
        try {
            // Removes all device rows while keeping the table.
            TableUtils.clearTable(connectionSource, Device.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeEmojiAnimationsByGroupId(int groupId) {
        try {
            Dao<EmojiAnimation, Integer> emojiDao = getAnimationDao();

            // The group query does not load frames. Only the ids are collected, so all related
            // frames can be deleted with one IN query.
            List<EmojiAnimation> animations = getEmojiAnimationByGroupId(groupId);
            Set<Integer> animationIds = new HashSet<>();
            for (EmojiAnimation animation: animations) {
                animationIds.add(animation.getId());
            }
            Dao<AnimationFrame, Integer> frameDao = getAnimationFrameDao();
            DeleteBuilder<AnimationFrame, Integer> deleteBuilder = frameDao.deleteBuilder();
            // The ids are already collected, so deleting the animation rows first does not change
            // which frames the IN clause removes.
            deleteBuilder.where().in("animation_id", animationIds);
            emojiDao.delete(animations);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
