package privania.input;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the pointer's last position on the canvas and the buttons held. Events arrive on the AWT
 * thread and the game reads them from its own, so the state is safe to read from either.
 */
public class Mouse implements MouseListener, MouseMotionListener
{
    private volatile int x, y;
    private final Set<Integer> buttonsDown = ConcurrentHashMap.newKeySet();

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }

    /**
     * @param button MouseEvent.BUTTON1, BUTTON2 or BUTTON3
     */
    public boolean isButtonDown(int button)
    {
        return this.buttonsDown.contains(button);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        mouseMoved(e);
        this.buttonsDown.add(e.getButton());
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        this.buttonsDown.remove(e.getButton());
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        this.x = e.getX();
        this.y = e.getY();
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        mouseMoved(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
