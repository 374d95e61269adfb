package postad

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.drarato.R
import ea.FormFactory
import ea.FormField
import factory.PostAdV2ViewModelFactory
import se.bratato.api.error.ErrorHandler
import se.bratato.gallery.GalleryAlbumActivity
import se.bratato.models.AdImage
import se.bratato.mvvm.view.activity.PostAdV2Activity
import validation.ValidationError
import viewmodel.PostAdV2ViewModel
import java.util.ArrayDeque

/**
 * One step of the post-ad V2 form: its share of the form's fields and a button that checks them,
 * keeps their values and opens the next step, or on the last step sends the ad and closes the form
 * with RESULT_OK. The last step also adds photos from the gallery where the form takes them. Back
 * on the first step asks before leaving the form.
 */
class PostAdStepFragment : Fragment(), ConfirmExitFragment {

    private lateinit var viewModel: PostAdV2ViewModel
    private var fields: List<FormField<*>> = emptyList()
    private val step: Int
        get() = requireArguments().getInt("step")

    private val gallery = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringArrayListExtra("imagesPath")?.forEach { viewModel.images.add(AdImage(it)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(requireActivity(), PostAdV2ViewModelFactory()).get(PostAdV2ViewModel::class.java)
        val content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            if (loading == false && fields.isEmpty()) {
                fields = createFields()
                fields.filter { !viewModel.isCommitted(it.key) }.forEach { viewModel.commit(it.key, it.value) }
                showFields(content)
            }
        }
        if (fields.isNotEmpty()) {
            showFields(content)
        }
        return ScrollView(requireContext()).apply { addView(content) }
    }

    /** This step's fields, fresh from the form (showing the form's own values). */
    private fun createFields(): List<FormField<*>> {
        val form = viewModel.form ?: return emptyList()
        val all = FormFactory.createFields(form, requireContext(), viewModel.fieldContext)
        val from = step * PostAdV2ViewModel.FIELDS_PER_STEP
        return all.subList(minOf(from, all.size), minOf(from + PostAdV2ViewModel.FIELDS_PER_STEP, all.size)).toList()
    }

    private fun showFields(content: LinearLayout) {
        content.removeAllViews()
        for (field in fields) {
            (field.view.parent as? ViewGroup)?.removeView(field.view)
            content.addView(field.view)
        }
        val form = viewModel.form
        if (viewModel.isLastStep(step) && form != null && form.enhancements.hasImages()) {
            content.addView(Button(requireContext()).apply {
                setText(R.string.upload_photo_add)
                setOnClickListener {
                    gallery.launch(GalleryAlbumActivity.createIntent(requireContext(),
                        form.enhancements.maxImages - viewModel.images.images.size))
                }
            })
        }
        content.addView(Button(requireContext()).apply {
            setText(if (!viewModel.isLastStep(step)) R.string.post_ad_v2_next
            else if (viewModel.isEdit) R.string.post_ad_v2_save else R.string.post_ad_v2_post)
            setOnClickListener { onDone(this) }
        })
    }

    private fun onDone(button: Button) {
        val errors = ArrayDeque<ValidationError>()
        fields.forEach { it.validate(errors) }
        if (errors.isNotEmpty()) {
            return
        }
        fields.forEach { viewModel.commit(it.key, it.value) }
        if (!viewModel.isLastStep(step)) {
            (requireActivity() as PostAdV2Activity).replaceFragment(PostAdFragmentFactory.createStepFragment(step + 1))
            return
        }
        button.isEnabled = false
        viewModel.send().subscribe({
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }, { error ->
            button.isEnabled = true
            ErrorHandler().accept(error)
        })
    }

    /** True while a field's value differs from the one kept when the step was last done. */
    fun hasUnsavedChanges(): Boolean = fields.any { it.value != viewModel.committedValue(it.key) }

    /** Puts the fields back to the form's values and keeps those, then lets back go on. */
    fun discardChanges() {
        fields = createFields()
        (view as? ScrollView)?.let { showFields(it.getChildAt(0) as LinearLayout) }
        fields.forEach { viewModel.commit(it.key, it.value) }
        viewModel.backAfterDiscard()
    }

    override fun shouldConfirmExit(): Boolean = step == 0

    override fun confirmExit() {
        viewModel.requestExit()
    }

    companion object {
        fun newInstance(step: Int): PostAdStepFragment = PostAdStepFragment().apply {
            arguments = Bundle().apply { putInt("step", step) }
        }
    }
}
