package app.ui.skin

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment
import text.TextField
import text.TextFieldFactory
import time.TimeFormat
import time.TimeFormatter

/** Shows the moment's time; follows the moment's changes while on stage. */
class MomentView(val moment: Moment) : Control() {
    private var label: TextField? = null

    private val onMomentChange = EventListener<EventBase> { refresh() }

    override fun doStageAdded() {
        super.doStageAdded()
        moment.onChange.add(onMomentChange)
        refresh()
    }

    override fun doStageRemoved() {
        moment.onChange.remove(onMomentChange)
        super.doStageRemoved()
    }

    private fun refresh() {
        val label = label ?: TextFieldFactory.createTextFieldWithStyle(defaultFont).also {
            label = it
            addChild(it)
        }
        label.text = TimeFormatter.format(TimeFormat.current(), moment.getTimeMs(), false, true)
        setSize(label.width, label.height)
    }
}
