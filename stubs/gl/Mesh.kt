// Stand-in for an OpenGL ES mesh of the device: a VertexBuffer whose attribute layout is read as
// attributes(); nothing is drawn.
package gl

class Mesh : VertexBuffer() {
    fun attributes(): MutableList<Int> = attributeSizes()
}
