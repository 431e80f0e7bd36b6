package com.zendetor.auth.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.ColorUtils

/**
 * Code or password input drawn as six square cells, one character per cell. Input is limited to
 * six characters, the caret stays at the end, and a password transformation shows dots. The
 * listener hears every change and whether all cells are filled.
 */
class PNPasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }

    private val itemCount = 6
    private var itemMargin = 0
    private var viewHeight = 0
    private var onTextChangeListener: ((text: String?, isComplete: Boolean) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val cellPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val cellRect = RectF()

    init {
        filters = arrayOf(InputFilter.LengthFilter(itemCount))
        // Digits unless the layout names another input type.
        if (attrs?.getAttributeValue(ANDROID_NS, "inputType") == null) {
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        isCursorVisible = false
        isLongClickable = false
        background = null
        maxLines = 1
    }

    /** Gap between two cells, in pixels. */
    fun setItemMargin(margin: Int) {
        itemMargin = margin
        requestLayout()
    }

    /** Side of one square cell, in pixels; the view is this tall. */
    fun setViewHeight(height: Int) {
        viewHeight = height
        requestLayout()
    }

    fun setOnTextChangeListener(listener: (text: String?, isComplete: Boolean) -> Unit) {
        onTextChangeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (viewHeight > 0) {
            val width = viewHeight * itemCount + itemMargin * (itemCount - 1)
            setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(viewHeight, heightMeasureSpec)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The listener is null while the super constructor sets the initial text.
        onTextChangeListener?.invoke(text?.toString(), (text?.length ?: 0) == itemCount)
        invalidate()
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val length = text?.length ?: 0
        if (selStart != length || selEnd != length) {
            setSelection(length)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val content = text?.toString() ?: ""
        val cellSize = minOf(
            ((width - itemMargin * (itemCount - 1)) / itemCount).toFloat(),
            height.toFloat()
        )
        if (cellSize <= 0f) return
        val textColor = currentTextColor
        val radius = 8 * density
        val top = (height - cellSize) / 2
        // The row of cells is centred when the view is wider than the cells need.
        val start = (width - cellSize * itemCount - itemMargin * (itemCount - 1)) / 2
        cellPaint.color = ColorUtils.setAlphaComponent(textColor, 0x14)
        val masked = transformationMethod is PasswordTransformationMethod
        val textPaint = paint
        textPaint.color = textColor
        textPaint.textAlign = Paint.Align.CENTER
        for (i in 0 until itemCount) {
            val left = start + i * (cellSize + itemMargin)
            cellRect.set(left, top, left + cellSize, top + cellSize)
            canvas.drawRoundRect(cellRect, radius, radius, cellPaint)
            // The cell that takes the next character is outlined while the view has focus.
            strokePaint.color = if (isFocused && i == content.length) textColor else Color.TRANSPARENT
            cellRect.inset(strokePaint.strokeWidth / 2, strokePaint.strokeWidth / 2)
            canvas.drawRoundRect(cellRect, radius, radius, strokePaint)
            if (i < content.length) {
                val cx = left + cellSize / 2
                val cy = top + cellSize / 2
                if (masked) {
                    canvas.drawCircle(cx, cy, 4 * density, textPaint)
                } else {
                    val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2
                    canvas.drawText(content, i, i + 1, cx, baseline, textPaint)
                }
            }
        }
    }
}
