/*
 * Builds a list row for the user center and fills it in through public calls. initView inflates
 * the item layout and caches its child views. bindItem sets the title, subtitle, corner style and
 * a plain red dot, and setRedNum can then replace that dot with a numbered badge. The rounded look
 * comes from two strip views, one rounded at the top and one at the bottom, which setupStyle shows
 * or hides for each ShapeStyle. Every child reference is nullable and used through safe calls, so
 * an id missing from the layout only skips that step.
 */
package com.xx.reader.main.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class XXUserCenterMenuItemView :HookConstraintLayout{

    private var titleView:TextView? = null

    private var redDot:ImageView? = null

    private var redNumView:TextView? = null

    private var dividerView:View? = null

    private var topRadiusView:View? = null

    private var bottomRadiusView:View? = null

    private var mainLayout:View? = null

    private var subTitleView:TextView? = null

    constructor(context: Context):super(context){
        initView()
    }

    constructor(context: Context,attrs:AttributeSet?):super(context,attrs){
        initView()
    }

    constructor(context: Context,attrs:AttributeSet?,defStyle:Int):super(context,attrs,defStyle){
        initView()
    }

    /**
     * Every constructor calls this. It inflates into this view itself, so the layout's views
     * become its children before the findViewById lookups below.
     */
    private fun initView(){
        LayoutInflater.from(context).inflate(R.layout.xx_host_user_center_function_normal_item,this)

        titleView = findViewById(R.id.xx_user_center_menu_text)

        redDot = findViewById(R.id.xx_user_center_menu_reddot)

        redNumView = findViewById(R.id.xx_user_center_menu_red_num)

        dividerView = findViewById(R.id.xx_user_center_menu_divider)

        topRadiusView = findViewById(R.id.xx_user_center_menu_top_radius)

        bottomRadiusView = findViewById(R.id.xx_user_center_menu_bottom_radius)

        mainLayout = findViewById(R.id.xx_user_center_menu_main_layout)

        mainLayout?.setBackgroundColor(YWResUtil.getColor(context,R.color.container1))

        subTitleView = findViewById(R.id.xx_user_center_menu_text_with)

        // dpToPx returns whole pixels, hence the toFloat calls, and 8dp is the corner radius
        // shared by both strips.
        val radiusDp = YWCommonUtil.dpToPx(8f)

        // The radii are (8, 8, 0, 0) here and (0, 0, 8, 8) below, so the top strip rounds only its
        // first pair of corners and the bottom strip only its second pair. Both use container1,
        // the same color as mainLayout.
        val topDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radiusDp.toFloat(),radiusDp.toFloat(),0F,0F)
            .setSolidColor(YWResUtil.getColor(context,R.color.container1))
            .build()

        val bottomDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(0F,0F,radiusDp.toFloat(),radiusDp.toFloat())
            .setSolidColor(YWResUtil.getColor(context,R.color.container1))
            .build()

        topRadiusView?.background = topDrawable

        bottomRadiusView?.background = bottomDrawable
    }

    /**
     * Applies the shape before the text. A null subTxt clears any earlier subtitle, and redDotShow
     * only toggles the plain dot, so call setRedNum afterwards to show a count.
     */
    fun bindItem(title:String,
                 subTxt:String? = null,
                 shapeStyle:ShapeStyle = ShapeStyle.SINGLE,
                 redDotShow:Boolean = false){
        setupStyle(shapeStyle)

        titleView?.text = title

        subTitleView?.text = subTxt

        if(redDotShow){
            redDot?.visibility = View.VISIBLE
        }else{
            redDot?.visibility = View.GONE
        }
    }

    /**
     * A positive num takes priority over redDotShow: the dot is hidden and the count is shown.
     * With a null, zero or negative num, the count is hidden and redDotShow alone decides whether
     * the dot shows.
     */
    fun setRedNum(redDotShow:Boolean,num:Int? = null){
        if(num == null || num <= 0){
            redNumView?.visibility = View.GONE
            if(redDotShow){
                redDot?.visibility = View.VISIBLE
            }else{
                redDot?.visibility = View.GONE
            }
        }else{
            redDot?.visibility = View.GONE
            redNumView?.visibility = View.VISIBLE
            // Single digits use the oval with no padding, so 7 shows "7". From 10 upward the
            // rectangle with 4dp by 1dp padding is used, so 42 shows "42" and 150 shows "99+".
            if(num <10){
                redNumView?.background = AppCompatResources.getDrawable(context,R.drawable.red_oval)
                redNumView?.setPadding(0,0,0,0)
                redNumView?.text = num.toString()
            }else{
                redNumView?.background = AppCompatResources.getDrawable(context,R.drawable.red_rectangle)
                redNumView?.setPadding(YWCommonUtil.dpToPx(4f),
                    YWCommonUtil.dpToPx(1f),
                    YWCommonUtil.dpToPx(4f),
                    YWCommonUtil.dpToPx(1f))
                if(num>99){
                    redNumView?.text = "99+"
                }else{
                    redNumView?.text = num.toString()
                }

            }
        }
    }

    /**
     * Gives the row's place in its group: TOP shows the top strip, BOTTOM the bottom strip, SINGLE
     * both strips and INNER neither.
     */
    enum class ShapeStyle{
        TOP,
        BOTTOM,
        INNER,
        SINGLE
    }


    /**
     * Only the two corner strips and the divider are changed here. The divider is never made
     * visible in this method, so TOP and INNER keep whatever divider visibility the view already
     * has.
     */
    fun setupStyle(type:ShapeStyle){
        when(type){
            ShapeStyle.TOP -> {
                bottomRadiusView?.visibility = View.GONE
                topRadiusView?.visibility = View.VISIBLE
            }
            ShapeStyle.BOTTOM ->{
                topRadiusView?.visibility = View.GONE
                bottomRadiusView?.visibility = View.VISIBLE
                dividerView?.visibility = View.GONE
            }
            ShapeStyle.INNER ->{
                topRadiusView?.visibility = View.GONE
                bottomRadiusView?.visibility = View.GONE
            }
            ShapeStyle.SINGLE ->{
                topRadiusView?.visibility = View.VISIBLE
                bottomRadiusView?.visibility = View.VISIBLE
                dividerView?.visibility = View.GONE
            }
        }
    }

}
