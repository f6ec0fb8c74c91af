/*
 * Gives each listed activity, fragment and dialog a generated subcomponent injector, so its own
 * inject call, such as AndroidSupportInjection.inject in BaseFragment.onAttach, finds a factory
 * for its class. A class that injects itself but has no line here fails at that call, because
 * dagger-android finds no injector factory bound for it. Each subcomponent is a child of
 * AppComponent, so the singletons from AppModule, such as SharedPreferencesHelper, and the
 * ViewModelFactory map are reachable from every class listed.
 */
package com.app.flowlauncher.dagger.modules

import com.app.flowlauncher.Customization.CustomizationActivity
import com.app.flowlauncher.Customization.IconPackListingDialog
import com.app.flowlauncher.allApps.AllAppsFragment
import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.habitTracker.EnterHabitNameActivity
import com.app.flowlauncher.habitTracker.HabitSettingsDialog
import com.app.flowlauncher.habitTracker.HabitTrackerActivity
import com.app.flowlauncher.habitTracker.HabitTrackerHomeActivity
import com.app.flowlauncher.habitTracker.HabitTrackerWidgets
import com.app.flowlauncher.habitTracker.SelectHabitCategoryActivity
import com.app.flowlauncher.hideApps.ChoosePrivacyPasscodeActivity
import com.app.flowlauncher.hideApps.ConfirmYourPasscodeActivity
import com.app.flowlauncher.hideApps.EnterPrivacyPasscode
import com.app.flowlauncher.hideApps.HideAppsMainActivity
import com.app.flowlauncher.hideApps.SecurityQuestionActivity
import com.app.flowlauncher.hideApps.SelectHiddenAppsActivity
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.homeScreen.HomeFragment
import com.app.flowlauncher.homeScreen.MyFeedsFragment
import com.app.flowlauncher.settings.SettingsActivity
import com.app.flowlauncher.wallpaper.WallpaperActivity
import com.app.flowlauncher.widgets.WidgetDetailsDialog
import com.app.flowlauncher.widgets.WidgetsListingDialog
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * An injector for every activity and fragment that injects itself.
 */
@Module
abstract class ActivityBuildersModule {

    /**
     * The methods are abstract and never called; Dagger reads only each return type and generates
     * the matching subcomponent and its binding into the injector map.
     */
    @ContributesAndroidInjector abstract fun homeActivity(): HomeActivity
    @ContributesAndroidInjector abstract fun settingsActivity(): SettingsActivity
    @ContributesAndroidInjector abstract fun customizationActivity(): CustomizationActivity
    @ContributesAndroidInjector abstract fun favoritesActivity(): FavoritesActivity
    @ContributesAndroidInjector abstract fun wallpaperActivity(): WallpaperActivity
    @ContributesAndroidInjector abstract fun choosePrivacyPasscodeActivity(): ChoosePrivacyPasscodeActivity
    @ContributesAndroidInjector abstract fun confirmYourPasscodeActivity(): ConfirmYourPasscodeActivity
    @ContributesAndroidInjector abstract fun enterPrivacyPasscode(): EnterPrivacyPasscode
    @ContributesAndroidInjector abstract fun securityQuestionActivity(): SecurityQuestionActivity
    @ContributesAndroidInjector abstract fun hideAppsMainActivity(): HideAppsMainActivity
    @ContributesAndroidInjector abstract fun selectHiddenAppsActivity(): SelectHiddenAppsActivity
    @ContributesAndroidInjector abstract fun enterHabitNameActivity(): EnterHabitNameActivity
    @ContributesAndroidInjector abstract fun habitTrackerActivity(): HabitTrackerActivity
    @ContributesAndroidInjector abstract fun habitTrackerHomeActivity(): HabitTrackerHomeActivity
    @ContributesAndroidInjector abstract fun habitTrackerWidgets(): HabitTrackerWidgets
    @ContributesAndroidInjector abstract fun selectHabitCategoryActivity(): SelectHabitCategoryActivity

    /**
     * Fragments and dialogs are bound in the same app-level module as the activities, so their
     * injectors come from the application graph and need no activity-level module.
     */
    @ContributesAndroidInjector abstract fun myFeedsFragment(): MyFeedsFragment
    @ContributesAndroidInjector abstract fun homeFragment(): HomeFragment
    /**
     * Required for AllAppsFragment, and for any other BaseFragment subclass, because
     * BaseFragment.onAttach always injects before the fragment continues.
     */
    @ContributesAndroidInjector abstract fun allAppsFragment(): AllAppsFragment
    @ContributesAndroidInjector abstract fun iconPackListingDialog(): IconPackListingDialog
    @ContributesAndroidInjector abstract fun widgetDetailsDialog(): WidgetDetailsDialog
    @ContributesAndroidInjector abstract fun widgetsListingDialog(): WidgetsListingDialog
    @ContributesAndroidInjector abstract fun habitSettingsDialog(): HabitSettingsDialog
}
