package postad

/** A screen of the post-ad form where back asks before leaving the form. */
interface ConfirmExitFragment {

    fun shouldConfirmExit(): Boolean

    fun confirmExit()
}
