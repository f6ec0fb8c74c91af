package com.app.flowlauncher.feeds

/**
 * The actions of WidgetEditDialog.
 */
interface ItemClickListener {
    fun addWidgetsClicked()
    fun customiseClicked()
    fun removeClicked()
    /**
     * Only resize carries an id; the other actions take none.
     */
    fun resizeClicked(id: Int)
}
