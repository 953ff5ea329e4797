/*
 * Shows a TextView with the given text, or hides it when the text is null or empty; both
 * setTextOrHide forms call applyTextOrHide.
 */
package via.rider.util

import android.view.View
import android.widget.TextView

object TextViewUtils {

    fun TextView.setTextOrHide(text: String?) {
        applyTextOrHide(text, this)
    }

    /**
     * Same as applyTextOrHide, view first.
     */
    @JvmStatic
    @JvmName("setTextOrHideOn")
    fun setTextOrHide(textView: TextView, text: String?) {
        applyTextOrHide(text, textView)
    }

    @JvmStatic
    fun applyTextOrHide(text: String?, textView: TextView) {
        if (text.isNullOrEmpty()) {
            // GONE frees the view's layout space, and its earlier text is left unchanged.
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

}
