package postad

import androidx.fragment.app.Fragment

/** The screens of the post-ad V2 form, one per step. */
object PostAdFragmentFactory {

    @JvmStatic
    fun createInitialFragment(): Fragment = createStepFragment(0)

    @JvmStatic
    fun createStepFragment(step: Int): Fragment = PostAdStepFragment.newInstance(step)
}
