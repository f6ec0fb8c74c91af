// Stand-in for the recyclerview-fastscroll library's SectionTitleProvider (not served here): the bubble text per adapter position.
package com.futuremind.recyclerviewfastscroll

interface SectionTitleProvider {
    fun getSectionTitle(position: Int): String
}
