/*
 * Shows a list of products as cards, each with a name marked by a superscript digit, a price whose
 * unit suffix is dimmed and shrunk, a per-month cost and a purchase button. ListAdapter diffs
 * submitted lists with ProductDiffCallback and binds each item through MyViewHolder.onBind. Each
 * position is its own view type, so onCreateViewHolder can choose per position between the plain
 * layout and the one with a background. The selected position is shared through the
 * ProductsItemSelector singleton: a purchase click writes it with type HBO, and view holder
 * creation reads it back only when the last selection was HBO.
 */
package com.att.iot.retail.sdk.ui.screens.products

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter

import com.att.iot.retail.sdk.R
import com.att.iot.retail.sdk.core.network.model.Product
import com.att.iot.retail.sdk.ui.util.isWholeNumber

import java.util.Locale

/**
 * callback receives the product whose purchase button was tapped, after the selection has been
 * stored.
 */
internal class ProductsHBORecyclerViewAdapter(
        val callback: (Product) -> Unit
) : ListAdapter<Product, ProductsHBORecyclerViewAdapter.MyViewHolder>(ProductDiffCallback()) {

    /**
     * -1 means no HBO item is selected; it is refreshed from ProductsItemSelector on each view
     * holder creation and set on each purchase click.
     */
    internal var selectedItemPosition: Int = -1

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * The second parameter is the view type, which getItemViewType makes equal to the adapter
     * position, so comparing it with selectedItemPosition picks the background layout for the
     * selected item only.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): MyViewHolder {
        selectedItemPosition = if (ProductsItemSelector.instance.lastSelectedType == ProductsItemSelectorType.HBO)
            ProductsItemSelector.instance.getSelectedPosition()
        else
            -1

        return if (position == selectedItemPosition)
            MyViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_product_hbo_with_background, parent, false))
        else
            MyViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_product_hbo, parent, false))
    }

    /**
     * Returning the position gives every position a distinct view type, so a holder is only reused
     * for the same position and keeps the layout chosen for it at creation.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Unit suffixes placed after the slash in the price text; the Spanish ones are chosen when the
     * language is "es".
     */
    private var yearlyEn = "yr"
    private var yearlyEs = "al año"
    private var monthlyEn = "mo"
    private var monthlyEs = "al mes"
    private var dailyEn = "day"
    private var dailyEs = "por día"

    /**
     * Read once when the adapter is built; onBind compares it with "es" to choose suffixes.
     */
    private val selectedLanguage = Locale.getDefault().language


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Theme of the item's context, used in onBind to resolve the secondary text color for the
         * price suffix.
         */
        private val selectedTheme = itemView.context.theme

        private val planNameTextView: TextView = itemView.findViewById(R.id.textView_itemProduct_planName)
        private val planPriceTextView: TextView = itemView.findViewById(R.id.textView_itemProduct_planPrice)
        private val planCostPerMonth: TextView = itemView.findViewById(R.id.textView_itemProduct_cost)
        private val purchaseButton: Button = itemView.findViewById(R.id.button_itemProduct_purchase)

        fun onBind(product: Product) {

            // && binds tighter than ||, so the digit 2 marks auto-renewing products whose unit
            // starts with y, whose unit starts with m with an interval of 12, or whose interval is
            // 24; every other product gets 1. Example: autoRenew true, unit "month", interval 12
            // gives "Name 2".
            var productName = if (product.recurrent?.autoRenew == true && ((product.recurrent?.unit?.first()?.lowercaseChar() == 'y'
                            || product.recurrent?.unit?.first()?.lowercaseChar() == 'm' && product.recurrent?.interval == 12)
                            || product.recurrent?.interval == 24)) {
                "${product.name} 2"
            } else {
                "${product.name} 1"
            }

            val spannable = SpannableString(productName)
            // The appended digit is always the last character, so both spans cover exactly it.
            spannable.setSpan(SuperscriptSpan(), productName.length - 1, productName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(RelativeSizeSpan(0.7f), productName.length - 1, productName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


            planNameTextView.text = spannable

            val prodPrice: String = when {
                product.recurrent?.unit?.first()?.lowercaseChar() == 'y' -> {
                    // The amount is parsed and truncated, not rounded: "14.99" gives 14, and a
                    // missing or unparseable amount gives 0.
                    val intPrice: Int = (product.price?.amount?.toDoubleOrNull() ?: 0.0).toInt()
                    // This branch reads the locale at bind time rather than using
                    // selectedLanguage.
                    if (Locale.getDefault().language == "es")
                        "\$${intPrice}/${yearlyEs}"
                    else "\$${intPrice}/${yearlyEn}"
                }

                product.recurrent?.unit?.first()?.lowercaseChar() == 'm' -> {
                    val intPrice: Int = (product.price?.amount?.toDoubleOrNull() ?: 0.0).toInt()
                    // Monthly units with interval 24 read as two years and 12 as one year; any
                    // other interval shows per month. Example: "29.99", interval 24, English gives
                    // "$29/2 yr".
                    if (product.recurrent?.interval == 12 || product.recurrent?.interval == 24) {
                        if (product.recurrent?.interval == 24) {
                            if (selectedLanguage == "es")
                                "\$${intPrice}/al 2 año"
                            else "\$${intPrice}/2 yr"
                        } else {
                            if (selectedLanguage == "es")
                                "\$${intPrice}/${yearlyEs}"
                            else "\$${intPrice}/${yearlyEn}"
                        }
                    } else {
                        if (selectedLanguage == "es")
                            "\$${intPrice}/${monthlyEs}"
                        else "\$${intPrice}/${monthlyEn}"
                    }
                }

                product.recurrent?.unit?.first()?.lowercaseChar() == 'd' -> {
                    val intPrice: Int = (product.price?.amount?.toDoubleOrNull() ?: 0.0).toInt()
                    // Day-based units of 28 days or more are labelled per month, so "9.99" over 30
                    // days in English gives "$9/mo"; a missing interval counts as 0 and shows per
                    // day.
                    if ((product.recurrent?.interval ?: 0) >= 28) {
                        if (selectedLanguage == "es")
                            "\$${intPrice}/${monthlyEs}"
                        else "\$${intPrice}/${monthlyEn}"
                    } else {
                        if (selectedLanguage == "es")
                            "\$${intPrice}/${dailyEs}"
                        else "\$${intPrice}/${dailyEn}"
                    }
                }

                else -> {
                    "\$${product.price?.amount}"
                }
            }

            val priceSpannable = SpannableString(prodPrice)
            val value = TypedValue()
            // With resolveRefs true the attribute is followed to its final value, whose data field
            // is taken as the color int.
            selectedTheme.resolveAttribute(R.attr.attSDKTextSecondaryColor, value, true)
            val color = value.data
            val length: Int = when {
                // A price without a y, m or d unit is the bare amount, with no suffix to mark.
                product.recurrent?.unit?.first()?.lowercaseChar() !in listOf('y', 'm', 'd') -> 0

                // Interval 24 ends in "al 2 año" (8 characters) or "2 yr" (4), matching the
                // suffixes built above.
                product.recurrent?.interval == 24 -> {
                    if (selectedLanguage == "es")
                        8
                    else
                        4
                }

                // Short daily intervals end in "por día" (7) or "day" (3); a daily unit of 28 or
                // more falls to the else branch and its monthly suffix.
                product.recurrent?.unit?.first()?.lowercaseChar() == 'd' && (product.recurrent?.interval ?: 0) < 28 -> {
                    if (selectedLanguage == "es")
                        7
                    else
                        3
                }

                else -> {
                    if (selectedLanguage == "es")
                        6
                    else 3
                }
            }
            // The span covers the last `length` characters, meant to be the unit suffix after the
            // slash. With "$15/al año" and Spanish, 6 tags "al año"; with English "yr", 3 tags
            // "/yr". The else price branch has no suffix, so its span is empty.
            priceSpannable.setSpan(ForegroundColorSpan(color), priceSpannable.length - length, priceSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The same range is shrunk to 70 percent.
            priceSpannable.setSpan(RelativeSizeSpan(0.7f), priceSpannable.length - length, priceSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            planPriceTextView.text = priceSpannable

            planCostPerMonth.text = when {
                // A yearly price is split over 12 months and truncated: "59.99" gives "$4", and a
                // missing amount "$0".
                product.recurrent?.unit?.first()?.lowercaseChar() == 'y' -> {
                    val price: Double?  =
                        product.price?.amount?.toDoubleOrNull()
                    "\$${((price?.div(12))?: 0.0 ).toInt()}"
                }

                product.recurrent?.unit?.first()?.lowercaseChar() == 'm' -> {
                    val price: Double? =  product.price?.amount?.toDoubleOrNull()
                    // A monthly product without an interval counts as one month; an interval of 0
                    // gives Infinity or NaN. Example: 30.0 over 12 months is 2.5.
                    val actualPrice = (price ?: 0.0) / (product.recurrent?.interval ?: 1)

                    // A whole result shows without decimals, so 24.0 over 12 prints "$2".
                    if (actualPrice.isWholeNumber()) {
                        "\$${actualPrice.toInt()}"
                    } else {
                        // The number of decimals comes from Double.toString: one digit after the
                        // point prints one decimal, as 2.5 gives "$2.5"; longer fractions print
                        // two, as 29.99 over 12 gives "$2.50".
                        var dotIndex = actualPrice.toString().indexOf(".")
                        val oneDecimal = actualPrice.toString().substring(dotIndex).drop(1).length == 1
                        if (oneDecimal) {
                            "\$${String.format("%.1f", actualPrice)}"
                        } else "\$${String.format("%.2f", actualPrice)}"
                    }
                }

                // A daily price is shown whole and truncated, not converted to a monthly figure.
                product.recurrent?.unit?.first()?.lowercaseChar() == 'd' -> {
                    val price: Double? = product.price?.amount?.toDoubleOrNull()
                    "\$${(price ?: 0.0).toInt()}"
                }

                else -> {
                    // The parsed amount, truncated: "4.99" shows $4.
                    val price: Double? =  product.price?.amount?.toDoubleOrNull()
                    "\$${price?.toInt()}"
                }
            }

            // layoutPosition is stored in this adapter and in the shared selector before the
            // callback runs; the layout choice reads it only when view holders are created.
            purchaseButton.setOnClickListener {
                selectedItemPosition = layoutPosition
                ProductsItemSelector
                    .instance
                    .setSelectedPosition(selectedItemPosition, ProductsItemSelectorType.HBO)
                callback(product)
            }
        }
    }


}
