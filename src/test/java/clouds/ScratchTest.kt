package clouds
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun s() {
        val engine = startTown()
        val box = engine.dob<CumulusBox>()
        println("SCR stage=" + box.stage + " play=" + box.cloudField.isPlay)
        box.setPlay(false); box.setPlay(true)
        idle(3500)
        println("SCR alpha=" + box.cloudField.alpha)
    }
}
