package privania.input;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the keys held on the canvas. A window that loses focus gets no key releases, so every key
 * is released then.
 */
public class Keyboard implements KeyListener, FocusListener
{
    private final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();

    /**
     * @param keyCode a KeyEvent.VK_ code
     */
    public boolean isKeyDown(int keyCode)
    {
        return this.keysDown.contains(keyCode);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        this.keysDown.add(e.getKeyCode());
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        this.keysDown.remove(e.getKeyCode());
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        this.keysDown.clear();
    }

    @Override
    public void focusGained(FocusEvent e)
    {
    }
}
