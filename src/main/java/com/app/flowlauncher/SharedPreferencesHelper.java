package com.app.flowlauncher;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.app.flowlauncher.Utils.UserHandle;
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel;
import com.app.flowlauncher.feeds.Todo;
import com.app.flowlauncher.widgets.WidgetModel;
import com.app.flowlauncher.widgets.WidgetsService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * The launcher's stored choices and lists, in one preferences file; lists are kept as Gson JSON.
 * Every instance reads and writes the same file, so a change made through one is seen by all.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "flow_preferences";
    private static final String FAVORITES_APPS = "favorites_apps";
    private static final String ALL_APPS = "all_apps";
    private static final String HIDDEN_APPS = "hidden_apps";
    private static final String PRIVACY_PASSCODE = "privacy_passcode";
    private static final String RECOVERY_QUESTION = "recovery_question";
    private static final String SELECTED_APP_WIDGETS = "selected_app_widgets";
    private static final String SELECTED_ICON_PACK = "selected_icon_pack";
    private static final String ICON_SHAPE = "icon_shape";
    private static final String NAV_ICON_SELECTED = "nav_icon_selected";
    private static final String HOME_WIDGET_TYPE = "home_widget_type";
    private static final String LAST_WALL_FETCHED = "last_wall_fetched_time_stamp";
    private static final String BACKGROUND_IMAGE_FILE = "background_image_file";
    private static final String TODAY_TODO_LIST = "today_todo_list";
    private static final String APP_PURCHASED = "app_purchased";
    private static final String HABIT_TRACKER_FTUX = "habit_tracker_ftux";

    private static final Type APPS_TYPE = new TypeToken<ArrayList<AppInfoModel>>() {}.getType();
    private static final Type WIDGETS_TYPE = new TypeToken<ArrayList<WidgetModel>>() {}.getType();
    private static final Type TODOS_TYPE = new TypeToken<ArrayList<Todo>>() {}.getType();

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SharedPreferencesHelper(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private <T> ArrayList<T> readList(String key, Type type) {
        ArrayList<T> list = gson.fromJson(preferences.getString(key, "[]"), type);
        return list == null ? new ArrayList<>() : list;
    }

    private void writeJson(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    private static android.os.UserHandle realHandle(AppInfoModel model) {
        return (model.getUserHandle() != null ? model.getUserHandle() : new UserHandle()).getRealHandle();
    }

    /**
     * Removes the entry with the same package and user, or adds the model when there is none.
     */
    private void toggleApp(String key, AppInfoModel model) {
        ArrayList<AppInfoModel> apps = readList(key, APPS_TYPE);
        boolean removed = apps.removeIf(it ->
                Objects.equals(it.getActivityInfoPackageName(), model.getActivityInfoPackageName())
                        && realHandle(it).equals(realHandle(model)));
        if (!removed) apps.add(model);
        writeJson(key, apps);
    }

    public ArrayList<AppInfoModel> getFavoritesApps() {
        return readList(FAVORITES_APPS, APPS_TYPE);
    }

    public void setFavoritesApps(AppInfoModel model) {
        toggleApp(FAVORITES_APPS, model);
    }

    public ArrayList<AppInfoModel> getAllAppsList() {
        return readList(ALL_APPS, APPS_TYPE);
    }

    public void setAllAppsList(List<AppInfoModel> apps) {
        writeJson(ALL_APPS, apps);
    }

    public ArrayList<AppInfoModel> getHiddenApps() {
        return readList(HIDDEN_APPS, APPS_TYPE);
    }

    public void setHiddenApps(AppInfoModel model) {
        toggleApp(HIDDEN_APPS, model);
    }

    /**
     * -1 while no passcode has been chosen.
     */
    public int getPrivacyPasscode() {
        return preferences.getInt(PRIVACY_PASSCODE, -1);
    }

    public void setPrivacyPasscode(int passcode) {
        preferences.edit().putInt(PRIVACY_PASSCODE, passcode).apply();
    }

    public String getRecoveryQuestion() {
        return preferences.getString(RECOVERY_QUESTION, "");
    }

    public void setRecoveryQuestion(String answer) {
        preferences.edit().putString(RECOVERY_QUESTION, answer).apply();
    }

    /**
     * The widgets shown in the feed, in order. Until the user changes it, the list holds the three
     * built-in flow widgets.
     */
    public ArrayList<WidgetModel> getSelectedAppWidgetsSync() {
        if (!preferences.contains(SELECTED_APP_WIDGETS)) {
            return new ArrayList<>(Arrays.asList(
                    new WidgetModel(WidgetsService.Companion.getEVENTS_WIDGET_ID(), null),
                    new WidgetModel(WidgetsService.Companion.getTODO_WIDGET_ID(), null),
                    new WidgetModel(WidgetsService.Companion.getSCREEN_TIME_WIDGET_ID(), null)));
        }
        return readList(SELECTED_APP_WIDGETS, WIDGETS_TYPE);
    }

    public LiveData<List<WidgetModel>> getSelectedAppWidgetsLive() {
        return new PreferenceLiveData<>(preferences, SELECTED_APP_WIDGETS, this::getSelectedAppWidgetsSync);
    }

    public void setSelectedAppWidgets(WidgetModel widget) {
        ArrayList<WidgetModel> widgets = getSelectedAppWidgetsSync();
        widgets.add(widget);
        writeJson(SELECTED_APP_WIDGETS, widgets);
    }

    public void setSelectedAppWidgetsList(List<WidgetModel> widgets) {
        writeJson(SELECTED_APP_WIDGETS, widgets);
    }

    public void removeSelectedAppWidget(int widgetId) {
        ArrayList<WidgetModel> widgets = getSelectedAppWidgetsSync();
        widgets.removeIf(it -> it.getWidgetId() == widgetId);
        writeJson(SELECTED_APP_WIDGETS, widgets);
    }

    /**
     * Saves the height (in dp) chosen for that widget's feed row.
     */
    public void setSelectedAppWidgetDimensions(int widgetId, int dimensionsInLine) {
        ArrayList<WidgetModel> widgets = getSelectedAppWidgetsSync();
        for (WidgetModel widget : widgets) {
            if (widget.getWidgetId() == widgetId) widget.setDimensionsInLine(dimensionsInLine);
        }
        writeJson(SELECTED_APP_WIDGETS, widgets);
    }

    public String getSelectedIconPack() {
        return preferences.getString(SELECTED_ICON_PACK, "default");
    }

    public void setSelectedIconPack(String packageName) {
        preferences.edit().putString(SELECTED_ICON_PACK, packageName).apply();
    }

    public int getIconShape() {
        return preferences.getInt(ICON_SHAPE, 0);
    }

    public void setIconShape(int shape) {
        preferences.edit().putInt(ICON_SHAPE, shape).apply();
    }

    public int getNavIconSelected() {
        return preferences.getInt(NAV_ICON_SELECTED, 0);
    }

    public void setNavIconSelected(int position) {
        preferences.edit().putInt(NAV_ICON_SELECTED, position).apply();
    }

    /**
     * The name of the chosen HomeEventWellBeingWidgetTypes entry, "" until one is chosen.
     */
    public String getHomeWidgetType() {
        return preferences.getString(HOME_WIDGET_TYPE, "");
    }

    public void setHomeWidgetType(String name) {
        preferences.edit().putString(HOME_WIDGET_TYPE, name).apply();
    }

    public long getLastWallFetchedTimeStamp() {
        return preferences.getLong(LAST_WALL_FETCHED, 0L);
    }

    public void setLastWallFetchedTimeStamp(long timeStamp) {
        preferences.edit().putLong(LAST_WALL_FETCHED, timeStamp).apply();
    }

    public String getBackgroundImageFile() {
        return preferences.getString(BACKGROUND_IMAGE_FILE, "");
    }

    public void setBackgroundImageFile(String path) {
        preferences.edit().putString(BACKGROUND_IMAGE_FILE, path).apply();
    }

    public ArrayList<Todo> getTodayTodoList() {
        return readList(TODAY_TODO_LIST, TODOS_TYPE);
    }

    /**
     * Adds the todo when position is null or outside the list, else replaces the one there.
     */
    public void setTodayTodoList(Todo todo, @Nullable Integer position) {
        ArrayList<Todo> todos = getTodayTodoList();
        if (position == null || position < 0 || position >= todos.size()) {
            todos.add(todo);
        } else {
            todos.set(position, todo);
        }
        writeJson(TODAY_TODO_LIST, todos);
    }

    public void deleteTodoList(int position) {
        ArrayList<Todo> todos = getTodayTodoList();
        if (position >= 0 && position < todos.size()) {
            todos.remove(position);
            writeJson(TODAY_TODO_LIST, todos);
        }
    }

    /**
     * The stored todo JSON ("" when none), emitted again on every change from any instance.
     */
    public LiveData<String> getTodayTodoLive() {
        return new PreferenceLiveData<>(preferences, TODAY_TODO_LIST,
                () -> preferences.getString(TODAY_TODO_LIST, ""));
    }

    public boolean isAppPurchased() {
        return preferences.getBoolean(APP_PURCHASED, false);
    }

    public void setAppPurchased(boolean purchased) {
        preferences.edit().putBoolean(APP_PURCHASED, purchased).apply();
    }

    public void setHabitTrackerFtuxStatus() {
        preferences.edit().putBoolean(HABIT_TRACKER_FTUX, true).apply();
    }

    /**
     * Emits the value read for one key while observed, and again whenever that key changes.
     */
    private static class PreferenceLiveData<T> extends LiveData<T>
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final SharedPreferences preferences;
        private final String key;
        private final Supplier<T> reader;

        PreferenceLiveData(SharedPreferences preferences, String key, Supplier<T> reader) {
            this.preferences = preferences;
            this.key = key;
            this.reader = reader;
        }

        @Override
        protected void onActive() {
            setValue(reader.get());
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        protected void onInactive() {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
            if (key.equals(changedKey)) setValue(reader.get());
        }
    }
}
