// Stand-in for the infinite-cycle view pager library, which no registry here serves: a plain
// ViewPager that shows the plans one page at a time (no endless cycling, no scaling effect).
package com.gigamole.infinitecycleviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class HorizontalInfiniteCycleViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)
