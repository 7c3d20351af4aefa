package app.ui.skin

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment
import text.TextField
import text.TextFieldFactory
import time.TimeFormat
import time.TimeFormatter
import kotlin.math.roundToLong

/** Shows the moment's time on the location's clock; follows the moment's changes while on stage. */
class MomentView(val moment: Moment) : Control() {
    /** The location's offset from UTC in hours. */
    var timeZone = 0f

    private var label: TextField? = null

    private val onMomentChange = EventListener<EventBase> { refresh() }

    override fun doStageAdded() {
        super.doStageAdded()
        // Listens only while on stage; the refresh catches changes made while off stage.
        moment.onChange.add(onMomentChange)
        refresh()
    }

    override fun doStageRemoved() {
        moment.onChange.remove(onMomentChange)
        super.doStageRemoved()
    }

    private fun refresh() {
        // The label is made on the first refresh, in the stage's default font.
        val label = label ?: TextFieldFactory.createTextFieldWithStyle(defaultFont).also {
            label = it
            addChild(it)
        }
        // Hours to milliseconds: timeZone 5.5 adds 19,800,000 ms.
        label.text = TimeFormatter.format(TimeFormat.current(), moment.getTimeMs() + (timeZone * 3_600_000.0).roundToLong(), false, true)
        // The control takes the label's size.
        setSize(label.width, label.height)
    }
}
