/**
 * The plain form of a user's screen: it prints each message it is sent.
 */
public class View {

    public void send(int kind, int text, int a, int b, int c, int d) {
        System.out.println("message " + kind + "/" + text + ": " + a + " " + b + " " + c + " " + d);
    }
}
