/*
 * Puts each listed view model into the class-keyed map that ViewModelFactory reads, with
 * ViewModelKey as the map key annotation. A view model that is missing here makes ViewModelFactory
 * throw IllegalArgumentException when it is requested.
 */
package com.app.flowlauncher.dagger.modules

import androidx.lifecycle.ViewModel
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.feeds.MyFeedsViewModel
import com.app.flowlauncher.habitTracker.HabitViewModel
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import kotlin.reflect.KClass

@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)

@Module
abstract class ViewModelModule {

    @Binds @IntoMap @ViewModelKey(BillingViewModel::class)
    abstract fun billingViewModel(viewModel: BillingViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(MyFeedsViewModel::class)
    abstract fun myFeedsViewModel(viewModel: MyFeedsViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(HabitViewModel::class)
    abstract fun habitViewModel(viewModel: HabitViewModel): ViewModel
}
