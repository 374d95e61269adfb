package fragment

/** The first level of the post-ad location picker: the regions. */
class LocationL1Fragment : LocationFragment() {

    override val parentId: Int?
        get() = null

    companion object {
        fun newInstance(): LocationL1Fragment = LocationL1Fragment()
    }
}
