/*
 * Draws a vertical separator, solid or dashed, centred across the view's width. Each constructor
 * calls initPaint for the colour, the 2dp stroke and the 2dp dash length. onSizeChanged stores the
 * size that onDraw reads. setMode and setLineColor only change state and take effect on the next
 * draw.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import dc.micro_transit.R

import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.CalculationUtils

class MultilegVerticalLineView : View {


    enum class LineMode {
        Default, Dashed
    }


    companion object {
        private val LOGGER = ViaLogger.getLogger(MultilegVerticalLineView::class.java)
    }

    private lateinit var linePaint: Paint
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var dashLength: Float = 0F
    /**
     * New views draw dashed until setMode selects Default.
     */
    private var lineMode: LineMode = LineMode.Dashed


    constructor(context: Context?) : super(context) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
    }

    /**
     * Any exception is logged rather than thrown, so building the view does not fail here.
     */
    fun initPaint() {
        try {
            linePaint = Paint()
            linePaint.color = ContextCompat.getColor(context, R.color.main_separator_color)
            linePaint.strokeWidth = CalculationUtils.dpToPx(context, 2F)
            dashLength = CalculationUtils.dpToPx(context, 2F)
        }catch (e: Exception){
            LOGGER.error("Failed to init MultilegVerticalLineView", e )
        }
    }

    fun updatePaintColor() {
        linePaint.color = ContextCompat.getColor(context, R.color.main_separator_color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = viewWidth / 2F
        if (lineMode == LineMode.Default) {
            canvas.drawLine(x, 0F, x, viewHeight.toFloat(), linePaint)
        } else if (lineMode == LineMode.Dashed) {
            // For example, a height of 100px with 4px dashes gives 25 segments, of which only the
            // 13 even ones are drawn, leaving 4px gaps; any part of the height after the last
            // whole segment stays blank.
            val numLines = (viewHeight / dashLength).toInt()
            for (i: Int in 0 until numLines) {
                if (i % 2 == 0) {
                    val dashStart = i * dashLength
                    val dashEnd = (i + 1) * dashLength
                    canvas.drawLine(x, dashStart, x, dashEnd, linePaint)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
    }

    fun setMode(mode: LineMode) {
        lineMode = mode
    }
}
