/*
 * Shows a suggestion form for one shop: it sets the layout, title and toolbar text style, then
 * adds a ShopSuggestionFragment built from the shop id in the launching intent.
 */
package se.bratato.shop

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.drarato.R
import se.bratato.activity.BaseActivity
import suggestion.ShopSuggestionFragment

class ShopSuggestChangesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_suggest_changes)
        title = getString(R.string.suggest_changes)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Throws if the layout has no R.id.toolbar view.
        toolbar!!.setTitleTextAppearance(this, R.style.toolbar_title)
        // The intent must carry the "extra_shop_id" string, or the !! throws on null.
        supportFragmentManager.beginTransaction().add(
            R.id.suggestion_fragment,
            ShopSuggestionFragment(intent.getStringExtra("extra_shop_id")!!),
            ShopSuggestionFragment::class.simpleName
        ).commitAllowingStateLoss()
    }
}
