/*
 * Wraps an Okio source and passes every read straight through to it unchanged.
 */
package updater

import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class DelegatingSource(delegate: Source) : ForwardingSource(delegate) {

    override fun read(sink: Buffer, byteCount: Long): Long {
        return super.read(sink, byteCount)
    }
}
