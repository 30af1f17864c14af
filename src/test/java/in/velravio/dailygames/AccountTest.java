package in.velravio.dailygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountTest extends HostTest {

    @Test
    public void newUserRegistersAndHomeOpens() {
        Home home = register("Ravi", "India", "09876543210");
        assertEquals("+919876543210", DailygamesUtils.getRegistrationDataMobileNo(app));
        assertEquals(server.uuidForNumber("+919876543210"), DailygamesUtils.getUniqueID(app));
        assertEquals("Ravi", server.screenName(DailygamesUtils.getUniqueID(app)));
        assertTrue(DailygamesUtils.provisioningComplete(app));
        settle();
    }
}
