package privania.utils;

/**
 * Has no fields or methods.
 */
public class Image
{
}
