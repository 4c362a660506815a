// Stand-in for the Blu-ray player's BD-J platform: the player's status (PSR) and general purpose (GPR) registers.
package org.bluray.system;

public class RegisterAccess {
  private static final RegisterAccess instance = new RegisterAccess();
  /**
   * Registers all start at 0 here, unlike a player's preset status registers.
   */
  private final int[] psr = new int[128];
  private final int[] gpr = new int[4096];

  public static RegisterAccess getInstance() {
    return instance;
  }

  public synchronized int getPSR(int num) {
    return psr[num];
  }

  public synchronized void setPSR(int num, int value) {
    psr[num] = value;
  }

  public synchronized int getGPR(int num) {
    return gpr[num];
  }

  public synchronized void setGPR(int num, int value) {
    gpr[num] = value;
  }
}
