// Stand-in for the Decryptor that hides the encrypted pages from a reader. No working decoder is
// written here: every page is declined, so an encrypted page stays empty.
package com.jazayimadani;

import java.io.InputStream;

public class Decryptor {
  public String decrypt(InputStream in) {
    throw new UnsupportedOperationException("Decryptor stand-in: encrypted pages are not decoded");
  }
}
