package rs.lib.mp.color

object LightColorUtil {
    /**
     * Writes into colour transform [out] (layout in [ColorMatrices]) the lit colour of a vertex:
     * [ambientColor] at strength 0 blending to [lightColor] at strength 1, as multipliers with
     * alpha 1 and no offset.
     */
    fun writeVertexColor(out: FloatArray, ambientColor: Int, lightColor: Int, strength: Float) {
        for (i in 0 until 3) {
            // Shifts 16, 8 and 0 pick red, green and blue.
            val shift = 16 - 8 * i
            val ambient = (ambientColor shr shift and 0xff) / 255f
            val light = (lightColor shr shift and 0xff) / 255f
            // The blend is linear: ambient 0x40 and light 0xff at strength 0.5 give about 0.63.
            out[i] = ambient + (light - ambient) * strength
            out[i + 4] = 0f
        }
        out[3] = 1f
        out[7] = 0f
    }
}
