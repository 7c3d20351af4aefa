// Stand-in for the Spine runtime's skeleton data (SkeletonJson/SkeletonData), which cannot be had
// here: it keeps each animation's name and duration, read from a Spine JSON skeleton file.
package spine

import org.json.JSONArray
import org.json.JSONObject

class SkeletonData(val animations: Map<String, Float>) {
    companion object {
        /**
         * Reads the "animations" of a Spine JSON skeleton; an animation lasts until its last key
         * ("time").
         */
        fun parse(json: String): SkeletonData {
            val result = HashMap<String, Float>()
            val animations = JSONObject(json).optJSONObject("animations")
            if (animations != null) {
                for (name in animations.keys()) {
                    result[name] = lastTime(animations.get(name))
                }
            }
            return SkeletonData(result)
        }

        private fun lastTime(value: Any?): Float {
            var result = 0f
            when (value) {
                is JSONObject -> for (key in value.keys()) {
                    val v = value.get(key)
                    result = maxOf(result, if (key == "time" && v is Number) v.toFloat() else lastTime(v))
                }
                is JSONArray -> for (i in 0 until value.length()) result = maxOf(result, lastTime(value.get(i)))
            }
            return result
        }
    }
}
