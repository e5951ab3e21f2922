/*
 * Renders a list of purchasable plans as rows, each showing a plan title, a localised price with
 * its billing period, a cost line and a purchase button. ListAdapter diffs submitted lists with
 * ProductDiffCallback and calls onBindViewHolder, which hands each Product to MyViewHolder.onBind
 * to build three texts from the product's recurrent unit and interval and its price amount.
 * getItemViewType returns the row's position, so onCreateViewHolder knows which position it is
 * inflating and gives the remembered selected row a background layout. A purchase click stores the
 * row's position in selectedItemPosition and in ProductsItemSelector under type WM, then passes
 * the product to callback.
 */
package com.att.iot.retail.sdk.ui.screens.products

import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.att.iot.retail.sdk.R
import com.att.iot.retail.sdk.core.network.model.Product
import com.att.iot.retail.sdk.ui.util.isWholeNumber

import java.util.Locale

/**
 * callback is invoked only from a row's purchase button, after the selection has been recorded.
 */
class ProductsWMRecyclerViewAdapter(val callback: (product: Product) -> Unit) :
    ListAdapter<Product, ProductsWMRecyclerViewAdapter.MyViewHolder>(ProductDiffCallback()) {
    /**
     * Minus one means no row is selected; onCreateViewHolder reloads it from ProductsItemSelector
     * and a purchase click overwrites it.
     */
    var selectedItemPosition = -1
    /**
     * The Spanish suffixes are used when the language code is "es" and the English ones otherwise;
     * the span offsets in onBind depend on their exact lengths.
     */
    private var yearlyEn = "yr"
    private var yearlyEs = "al a\u00f1o"
    private var monthlyEn = "mo"
    private var monthlyEs = "al mes"
    private var dailyEn = "day"
    private var dailyEs = "por día"
    /**
     * Read once when the adapter is built, while the yearly price branch reads Locale.getDefault()
     * again on each bind.
     */
    private val selectedLanguage = Locale.getDefault().language

    /**
     * An inner class, so the click listener can write the adapter's selectedItemPosition and call
     * its callback.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Used only to resolve the secondary text colour for the price suffix.
         */
        private val selectedTheme: Resources.Theme = itemView.context.theme
        private val planNameTextView: TextView =
            itemView.findViewById(R.id.textView_itemProduct_planName)
        private val planPriceTextView: TextView =
            itemView.findViewById(R.id.textView_itemProduct_planPrice)
        private val planCostPerMonth: TextView = itemView.findViewById(R.id.textView_itemProduct_cost)
        private val purchaseButton: Button = itemView.findViewById(R.id.button_itemProduct_purchase)
        /**
         * Every text and the click listener are rebuilt from the given product on each bind, so a
         * recycled holder carries nothing over from its earlier product.
         */
        fun onBind(product: Product) {
            //Plan name
            val recurrent = product.recurrent
            // The title gets " 2" when auto-renew is on and the plan is yearly, 12 monthly
            // intervals, or any unit with interval 24; otherwise " 1". For example, unit "Month",
            // interval 12, autoRenew true gives "Name 2", and the same plan with autoRenew false
            // gives "Name 1".
            var itemTitle = when (recurrent?.autoRenew == true && (recurrent.unit?.first()?.lowercaseChar() == 'y' ||
                        (recurrent.unit?.first()?.lowercaseChar() == 'm' && product.recurrent?.interval == 12) ||
                        product.recurrent?.interval == 24)
            ) {
                true -> product.name + " 2"
                false -> product.name + " 1"
            }
            // Only the last character, the appended digit, is raised and shrunk to 70 percent.
            val spannedTitle = SpannableString(itemTitle)
            spannedTitle.setSpan(
                SuperscriptSpan(), itemTitle.length - 1, itemTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannedTitle.setSpan(
                RelativeSizeSpan(0.7f), itemTitle.length - 1, itemTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            planNameTextView.text = spannedTitle

            //Plan price
            itemTitle = when (product.recurrent?.unit?.first()?.lowercaseChar() == 'y') {
                true -> {
                    // The amount is parsed as a Double and truncated, so "29.99" shows as 29, and
                    // a null or unparseable amount shows as 0.
                    val priceInt = product.price?.amount?.toDoubleOrNull()?.toInt() ?: 0
                    val locale = Locale.getDefault()
                    // This branch checks the locale current at bind time rather than
                    // selectedLanguage.
                    if (locale.language == "es") {
                        "$$priceInt/$yearlyEs"
                    } else {
                        "$$priceInt/$yearlyEn"
                    }
                }
                false -> {
                    when (product.recurrent?.unit?.first()?.lowercaseChar() == 'm') {
                        true -> {
                            val priceInt = product.price?.amount?.toDoubleOrNull()?.toInt() ?: 0
                            // A 12-month plan is labelled per year and a 24-month plan per two
                            // years, so "240" over 24 months reads "$240/2 yr".
                            when (product.recurrent?.interval == 12 || product.recurrent?.interval == 24) {
                                true -> {
                                    when (product.recurrent?.interval == 24) {
                                        true -> {
                                            if (selectedLanguage == "es") {
                                                "$$priceInt/al 2 año"
                                            } else {
                                                "$$priceInt/2 yr"
                                            }
                                        }
                                        false -> {
                                            if (selectedLanguage == "es") {
                                                "$$priceInt/$yearlyEs"
                                            } else {
                                                "$$priceInt/$yearlyEn"
                                            }
                                        }
                                    }
                                }
                                false -> {
                                    if (selectedLanguage == "es") {
                                        "$$priceInt/$monthlyEs"
                                    } else {
                                        "$$priceInt/$monthlyEn"
                                    }
                                }
                            }
                        }
                        false -> {
                            // Daily plans of 28 days or more are labelled per month, so 30 days at
                            // "15" reads "$15/mo"; any other unit falls through to "$" plus the
                            // raw amount string.
                            if(product.recurrent?.unit?.first()?.lowercaseChar() == 'd'){
                                val priceInt = product.price?.amount?.toDoubleOrNull()?.toInt() ?: 0
                                if ((product.recurrent?.interval ?: 0) >= 28) {
                                    if (selectedLanguage == "es") {
                                        "$$priceInt/$monthlyEs"
                                    } else {
                                        "$$priceInt/$monthlyEn"
                                    }
                                } else {
                                    if (selectedLanguage == "es") {
                                        "$$priceInt/$dailyEs"
                                    } else {
                                        "$$priceInt/$dailyEn"
                                    }
                                }
                            }
                            else {
                                "$" + product.price?.amount
                            }
                        }
                    }
                }
            }
            val spannedPrice = SpannableString(itemTitle)
            // resolveAttribute follows references, and data is then used as the colour value for
            // the suffix spans.
            val typedValue = TypedValue()
            selectedTheme.resolveAttribute(R.attr.attSDKTextSecondaryColor, typedValue, true)
            val theSecondaryColor = typedValue.data
            // Each offset equals the suffix length, so only the period text is recoloured and
            // shrunk. "al 2 año" is 8 and "2 yr" is 4. A price without a y, m or d unit is the bare
            // amount, with no suffix, and is left as it is.
            if (product.recurrent?.unit?.first()?.lowercaseChar() in listOf('y', 'm', 'd')) when(product.recurrent?.interval == 24) {
                true -> {
                    if (selectedLanguage == "es") {
                        spannedPrice.setSpan(
                            ForegroundColorSpan(theSecondaryColor), spannedPrice.length - 8,
                            spannedPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannedPrice.setSpan(
                            RelativeSizeSpan(0.7f), spannedPrice.length - 8, spannedPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        spannedPrice.setSpan(
                            ForegroundColorSpan(theSecondaryColor), spannedPrice.length - 4,
                            spannedPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannedPrice.setSpan(
                            RelativeSizeSpan(0.7f), spannedPrice.length - 4, spannedPrice.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                false -> {
                    // Daily plans under 28 days end in "por día" (7 characters) or "day" (3
                    // characters, without the slash).
                    if(product.recurrent?.unit?.first()?.lowercaseChar() == 'd' && (product.recurrent?.interval ?: 0) <28) {
                        if (selectedLanguage == "es") {
                            spannedPrice.setSpan(
                                ForegroundColorSpan(theSecondaryColor),
                                spannedPrice.length - 7,
                                spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannedPrice.setSpan(
                                RelativeSizeSpan(0.7f), spannedPrice.length - 7, spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else {
                            spannedPrice.setSpan(
                                ForegroundColorSpan(theSecondaryColor),
                                spannedPrice.length - 3,
                                spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannedPrice.setSpan(
                                RelativeSizeSpan(0.7f), spannedPrice.length - 3, spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        // The 6 covers "al mes" or "al año", and in English the 3 covers "/mo" or
                        // "/yr" including the slash.
                        if (selectedLanguage == "es") {
                            spannedPrice.setSpan(
                                ForegroundColorSpan(theSecondaryColor),
                                spannedPrice.length - 6,
                                spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannedPrice.setSpan(
                                RelativeSizeSpan(0.7f), spannedPrice.length - 6, spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } else {
                            spannedPrice.setSpan(
                                ForegroundColorSpan(theSecondaryColor),
                                spannedPrice.length - 3,
                                spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannedPrice.setSpan(
                                RelativeSizeSpan(0.7f), spannedPrice.length - 3, spannedPrice.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
            // Set even when no span was added, so an unknown unit still shows its bare amount.
            planPriceTextView.text = spannedPrice

            //Cost per month
            planCostPerMonth.text = when (product.recurrent?.unit?.first()?.lowercaseChar() == 'y') {
                true -> {
                    // A yearly price is divided by 12 and truncated, so "100" shows "$8", not
                    // "$8.33".
                    val costPerMonthDouble =
                        (product.price?.amount?.toDoubleOrNull() ?: 0.0).div(12)
                    val costPerMonthInt = costPerMonthDouble.toInt()
                    "$$costPerMonthInt"
                }
                false -> {
                    when (product.recurrent?.unit?.first()?.lowercaseChar() == 'm') {
                        true -> {
                            val totalPrice = product.price?.amount?.toDoubleOrNull() ?: 0.0
                            // A null interval counts as one month. For example, 30 over 12 gives 2.5.
                            val monthlyPrice = totalPrice / (product.recurrent?.interval ?: 1)
                            // A value isWholeNumber accepts is shown without decimals, so 60 over
                            // 12 shows "$5".
                            if (isWholeNumber(monthlyPrice))
                                "$${monthlyPrice.toInt()}"
                            else {
                                // The digit count after the dot in the Double's string picks the
                                // format: 2.5 keeps one decimal as "$2.5", while 30 over 7 gives
                                // 4.2857… and shows "$4.29". String.format uses the default
                                // locale, so the decimal separator follows it.
                                val dotIndex = monthlyPrice.toString().indexOf(".")
                                val fraction = monthlyPrice.toString().substring(dotIndex)
                                if (fraction.drop(1).length == 1) {
                                    "$" + String.format("%.1f", monthlyPrice)
                                } else {
                                    "$" + String.format("%.2f", monthlyPrice)
                                }
                            }
                        }
                        false -> {
                            // A daily price is shown as the truncated total, not divided by the
                            // interval.
                            if(product.recurrent?.unit?.first()?.lowercaseChar() == 'd'){
                                val totalPrice = product.price?.amount?.toDoubleOrNull() ?: 0.0
                                "$${totalPrice.toInt()}"
                            }
                            else {
                                // For any other unit a parseable amount is truncated the same way.
                                val priceDouble = product.price?.amount?.toDoubleOrNull()
                                if (priceDouble!=null){
                                    "$${priceDouble.toInt()}"
                                } else {
                                    "$${product.price?.amount?.toInt()}"
                                }
                            }
                        }
                    }
                }
            }

            //Handle purchase click
            purchaseButton.setOnClickListener {
                // layoutPosition is read at click time, so it reflects where the row currently
                // sits rather than the position it was bound at.
                selectedItemPosition = layoutPosition
                // Tagging the position with WM lets onCreateViewHolder tell this list's selection
                // apart from one made under another selector type.
                ProductsItemSelector.instance.setSelectedPosition(selectedItemPosition, ProductsItemSelectorType.WM)
                callback.invoke(product)
            }
        }
    }

    /**
     * The view type is the position, so this compares the row being created with the remembered
     * selection, restored only if the last selection was of type WM.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        selectedItemPosition =
            when (ProductsItemSelector.instance.getLastSelectedType() == ProductsItemSelectorType.WM) {
                true -> ProductsItemSelector.instance.getSelectedPosition()
                false -> -1
            }
        // The selected position gets item_product_wm_with_background and every other position the
        // plain layout; both must hold the four view ids the holder looks up.
        return MyViewHolder(
            when (viewType == selectedItemPosition) {
                true ->
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_product_wm_with_background, parent, false)
                false ->
                    LayoutInflater.from(parent.context).inflate(R.layout.item_product_wm, parent, false)
            }
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItem reads the list most recently committed by ListAdapter's differ.
        holder.onBind(getItem(position))
    }

    /**
     * Returning the position makes each row its own view type, so a holder and its chosen layout
     * are reused only for that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
