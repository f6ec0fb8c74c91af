/*
 * The app's singleton Dagger graph: its factory binds the Application for the modules to build
 * from, and inject fills the fields of the Flow application. AndroidInjectionModule with
 * ActivityBuildersModule lets the listed activities and fragments inject themselves.
 */
package com.app.flowlauncher.dagger

import android.app.Application
import com.app.flowlauncher.Flow
import com.app.flowlauncher.dagger.modules.ActivityBuildersModule
import com.app.flowlauncher.dagger.modules.AppModule
import com.app.flowlauncher.dagger.modules.ViewModelModule
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidInjectionModule::class,
        ActivityBuildersModule::class,
        AppModule::class,
        ViewModelModule::class
    ]
)
interface AppComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

    fun inject(application: Flow)
}
