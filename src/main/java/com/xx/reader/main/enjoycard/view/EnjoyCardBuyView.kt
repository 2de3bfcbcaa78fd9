/*
 * Shows the purchase bar for the card: original price, final price, button text, gift tip, and an
 * agreement checkbox with a link. bindBuy stores the Buy bean, fills the texts, then calls
 * updatePriceText, which can be called again later to switch or animate the final price through
 * RunTextView. Taps on the open-card view and the agreement link go to the listener from
 * setOnBuyClickListener, and each tap is also reported to EventTrackAgent.
 */
package com.xx.reader.main.enjoycard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.Buy
import com.ixlefen.baseutil.formatFenToYuan
import java.math.BigDecimal

class EnjoyCardBuyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookConstraintLayout(context, attrs) {

    private var openCardView: View?

    private var finalFeeView: RunTextView?

    private var priceFeeView: TextView?

    private var buyContentView: TextView?

    private var giftTipsView: TextView?

    private var buy: Buy? = null

    private var agreementCheckBox: CheckBox?

    private var agreementTextView: TextView?

    private var agreementLinkView: TextView?

    init {
        View.inflate(context, R.layout.enjoy_card_home_buy,this)

        openCardView = findViewById(R.id.open_enjoy_card_view)

        finalFeeView = findViewById(R.id.final_fee_tv)

        priceFeeView = findViewById(R.id.price_fee_tv)

        buyContentView = findViewById(R.id.buy_content_tv)

        giftTipsView = findViewById(R.id.gift_tips_tv)

        agreementCheckBox = findViewById(R.id.enjoy_card_agreement_cb)

        agreementTextView = findViewById(R.id.enjoy_card_agreement_tv)

        agreementLinkView = findViewById(R.id.enjoy_card_agreement_link_tv)

        // Makes the bar consume taps on its own background as well as on its children.
        isClickable = true
        isFocusable = true

        openCardView?.setOnClickListener {
            // The listener may still be null here; then only the click is tracked.
            onBuyClickListener?.onBuyClick(it)
            EventTrackAgent.onClick(it)
        }

        agreementLinkView?.setOnClickListener {
            onBuyClickListener?.onAgreementLinkClick()
            EventTrackAgent.onClick(it)
        }
    }

    fun bindBuy(buy: Buy?, canUseNewPrice: Boolean) {
        this.buy = buy
        buy?.let { bean ->
            val priceFen = bean.button?.priceFen ?: 0L
            // Converts fen to yuan exactly, so 1990 becomes 19.90 and shows as (原价¥19.90); a
            // missing price shows 0.00.
            val price = BigDecimal(priceFen).movePointLeft(2)
            //设置原价
            priceFeeView?.text = "(原价\u00a5${price.toPlainString()})"
            buyContentView?.text = buy.button?.text

            // The tip is shown only for non-empty gift text; a null or empty text hides it.
            buy.gift?.text?.takeIf { it.isNotEmpty() }?.let { giftText ->
                giftTipsView?.visibility = View.VISIBLE
                giftTipsView?.text = giftText
            } ?: {
                giftTipsView?.visibility = View.GONE
            }()

            updatePriceText(canUseNewPrice, false)

            agreementTextView?.text = buy.agreement?.text
            agreementLinkView?.text = buy.agreement?.blueText
        }
    }

    fun updatePriceText(canUseNewPrice: Boolean, anim: Boolean) {
        buy?.button?.let {
            val oldPrice =it.priceFen ?: 0L
            val newPrice = it.discountPriceFen ?: 0L
            if (anim) {
                // Whole-yuan prices animate as integers, so 3000 to 1500 fen runs 30 to 15 and
                // RunTextView shows ¥15.00; otherwise 1990 to 990 fen runs 19.9 to 9.9 as floats.
                // The animation always runs from the original price to the discount price,
                // whatever canUseNewPrice is.
                if (oldPrice % 100 == 0L && newPrice % 100 == 0L) {
                    finalFeeView?.animateInt(200L, (oldPrice / 100).toInt(), (newPrice / 100).toInt())
                } else {
                    finalFeeView?.animateFloat(
                        200L,
                        oldPrice / 100f,
                        newPrice / 100f
                    )
                }
            } else {
                // Without animation, the discount price is shown only when canUseNewPrice is true;
                // missing prices count as 0 fen.
                finalFeeView?.text = "￥${(if (canUseNewPrice) formatFenToYuan(newPrice) else formatFenToYuan(oldPrice))}"
            }
        }
    }

    fun setAgreementChecked(isChecked: Boolean){
        agreementCheckBox?.isChecked = isChecked
    }

    fun isAgreementChecked(): Boolean = agreementCheckBox?.isChecked ?: false

    interface OnBuyClickListener {
        fun onBuyClick(view:View)
        fun onAgreementLinkClick()
    }

    private var onBuyClickListener: OnBuyClickListener? = null

    fun setOnBuyClickListener(listener: OnBuyClickListener?) {
        onBuyClickListener = listener
    }
}
