package se.bratato.activity.main

import aa.CategoryChecks
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import category.CategoryRepository
import com.drarato.R
import se.bratato.api.models.request.Query
import serp.SearchVerticalFragment

/**
 * The jobs vertical: the job ads of GET /verticals/jobs under the blue jobs toolbar. "See all"
 * searches the jobs category with the query's text and location.
 */
class JobVerticalFragment : SearchVerticalFragment() {

    override fun getVertical(): String = "jobs"

    override fun getSerpQuery(): Query {
        if (!CategoryChecks.isJobs(query.category)) {
            query.setCategory(CategoryRepository.INSTANCE.root?.children?.firstOrNull { CategoryChecks.isJobs(it.id) }?.id)
        }
        return query
    }

    /** MainActivity's own toolbar background, given back when the section is left. */
    private var toolbarBackground: Drawable? = null

    override fun onResume() {
        super.onResume()
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbarBackground = toolbar.background
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
    }

    override fun onPause() {
        requireActivity().findViewById<Toolbar>(R.id.toolbar)?.background = toolbarBackground
        super.onPause()
    }

    companion object {
        @JvmStatic
        fun newInstance(query: Query?): JobVerticalFragment =
            JobVerticalFragment().apply { arguments = argsFor(query) }
    }
}
