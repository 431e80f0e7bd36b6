package com.zendetor.auth.ui.sign.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView

/**
 * Number pad of the payment password, three columns: positions 0-8 are the digits 1-9, 9 is
 * blank, 10 is 0 and 11 deletes. The owner handles clicks through gridView.
 */
class KeyBoardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val gridView: GridView = GridView(context)

    init {
        gridView.numColumns = 3
        gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
        gridView.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_1,
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B")
        )
        addView(gridView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
