package device

object DisplayInfo {
    /**
     * The texture level for the screen density: 1 up to 160 dpi (mdpi), 2 up to 240 (hdpi),
     * 3 up to 320 (xhdpi), 4 up to 480 (xxhdpi), 5 above.
     */
    @JvmStatic
    fun getTextureLevel(): Int {
        val dpi = DeviceProfile.getDpi()
        return when {
            // Bounds are inclusive: exactly 240 dpi is level 2, and 241 is level 3.
            dpi <= 160 -> 1
            dpi <= 240 -> 2
            dpi <= 320 -> 3
            dpi <= 480 -> 4
            else -> 5
        }
    }
}
