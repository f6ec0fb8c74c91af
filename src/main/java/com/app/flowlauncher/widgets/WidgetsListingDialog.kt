package com.app.flowlauncher.widgets

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

// SKELETON
class WidgetsListingDialog : BottomSheetDialogFragment()
