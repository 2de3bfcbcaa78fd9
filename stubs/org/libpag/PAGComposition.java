// Stand-in for libpag (PAG animation renderer, org.libpag): the renderer is not rebuilt; nothing is drawn.
package org.libpag;

public class PAGComposition {
}
