/*
 * Shows a discount amount and a countdown to the end of the offer. bindCoupon hides the view when
 * there is no positive discount. Otherwise it loads the remaining seconds, draws them, and starts
 * a one-second tick on a main-thread Handler. Each tick in handleMessage lowers remainingSeconds
 * and redraws. Ticking goes on only while less than a day remains, and it stops at zero or when
 * the view is detached.
 */
package com.xx.reader.main.enjoycard.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.DiscountCoupon
import com.ixlefen.baseutil.formatFenToYuan

class EnjoyCardDiscountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookLinearLayout(context, attrs),Handler.Callback {

    /**
     * Messages come back to handleMessage on the main looper, so the countdown text is always
     * updated on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(),this)

    private var discountFeeView: TextView?

    private var countdownView: TextView?

    private var remainingSeconds:Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.enjoy_card_view_discount,this,true)
        discountFeeView = findViewById(R.id.discount_fee_tv)
        countdownView = findViewById(R.id.discount_countdown_tv)
    }

    private fun formatCountdown(second: Long?): String? {
        second ?: return null
        val hour = (second / 3600).toInt()
        val minute = ((second % 3600) / 60).toInt()
        val remainder = (second % 60).toInt()
        return String.format("%02d:%02d:%02d", hour, minute, remainder)
    }

    private fun scheduleTick() {
        // Removing pending ticks first keeps at most one tick queued, even when bindCoupon is
        // called again.
        handler.removeMessages(1001)
        handler.sendEmptyMessageDelayed(1001, 1000)
    }

    private fun updateCountDown(time:Long):Boolean{
        Logger.i("EnjoyCardDiscountView","updateCountDownView time = $time")
        // Under 86400 seconds shows hh:mm:ss, so 3661 gives 01:01:01后结束优惠; otherwise whole days,
        // so 90061 gives 1天结束优惠. The return value tells the caller whether to keep ticking.
        var isHour = time < 86400
        val result = if (isHour) "${formatCountdown(time)}后结束优惠" else "${ time / 86400}天结束优惠"
        countdownView?.text = result
        Logger.i("EnjoyCardDiscountView","updateCountDownView time = $time result = $result")
        return isHour
    }

    override fun handleMessage(msg: Message): Boolean {
        return when (msg.what) {
            1001 -> {
                remainingSeconds--
                if (remainingSeconds <= 0) {
                    Logger.w("EnjoyCardDiscountView", "updateCountDownView finished")
                    updateCountDown(0)
                } else if(updateCountDown(remainingSeconds)){
                   scheduleTick()
                }
                true
            }
            else -> false
        }
    }


    fun bindCoupon(coupon:DiscountCoupon?){
        coupon?.let { bean ->
            if((bean.discountFen?:0)<=0){
                Logger.i("EnjoyCardDiscountView","bindView discountFen <= 0, hide $this")
                visibility = GONE
                return
            }

            // A null countDown keeps the previous remainingSeconds.
            bean.countDown?.let { remainingSeconds = it.toLong() }
            scheduleTick()
            updateCountDown(remainingSeconds)

            discountFeeView?.text = "￥${(bean.discountFen?.let { formatFenToYuan(it) })}"


        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending ticks so none fire after the view leaves the window.
        handler.removeCallbacksAndMessages(null)
    }

    companion object

}
