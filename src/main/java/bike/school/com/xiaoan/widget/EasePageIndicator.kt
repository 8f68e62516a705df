/*
 * Shows a horizontal row of small indicator bars, one per page, with at most one selected. Call
 * setup with the page count first, then setItemChecked to move the highlight. The selected state
 * drives the selector drawable's look.
 */
package bike.school.com.xiaoan.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import bike.school.com.xiaoan.R
import bike.school.com.xiaoan.utils.DisplayUtils

class EasePageIndicator : LinearLayout {
    /**
     * Starts at 0 and is not reset by setup, so it can point past the end after a shrink.
     */
    var checkedPosition = 0
        private set
    private val indicators = ArrayList<View>()


    companion object {
        var TAG = "PageIndicator"
            private set
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleRes: Int) : super(context, attributeSet, defStyleRes)

    // Adds or removes indicator views until there are num of them
    fun setup(num: Int) {
        var num = num
        // Negative counts become 0, which removes every indicator.
        num = if (num < 0) 0 else num
        val i = num-indicators.size
        if (i>0){
            for (a in 0 until i){
                indicators.add(createIndicator())
            }
        }else{
            // Removes from the end backwards. With 5 views and num 3, i is -2, so indexes 4 then 3
            // go. When i is 0 the range is empty.
            for (a in indicators.size-1 downTo indicators.size + i) {
                indicators.removeAt(a)
                this.removeViewAt(a)
            }
        }
    }

    fun setItemChecked(position: Int){
        // Out-of-range positions are ignored and leave the current selection unchanged.
        if (position<indicators.size&&position>=0){
            // Guards the old index, which may be stale after setup shrank the list.
            if (checkedPosition > -1 && checkedPosition < indicators.size) {
                indicators[checkedPosition].isSelected = false
            }
            checkedPosition = position
            indicators[checkedPosition].isSelected = true
        }
    }

    private fun createIndicator():View{
        val view = View(context)
        val width =DisplayUtils.dp2px(context,16f)
        val height =DisplayUtils.dp2px(context,4f)
        view.layoutParams = ViewGroup.LayoutParams(width, height)
        view.background = context.resources.getDrawable(R.drawable.em_indicator_selector)
        addView(view)
        // addView has already swapped the plain params for LinearLayout params, which are margin
        // params, so this cast relies on addView running first.
        val layoutparams = view.layoutParams as ViewGroup.MarginLayoutParams
        val margin  = DisplayUtils.dp2px(context,5f)
        layoutparams.setMargins(margin, 0, margin, 0)
        view.requestLayout()
        return view
    }
}
