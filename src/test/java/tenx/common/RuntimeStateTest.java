/*
 * Checks that EmailState, S3State and S3MessageState keep the lock rule of BaseRuntimeState. Their
 * setters check input at once and return the state so calls can be chained. Their getters throw
 * IllegalStateException until lock() is called, and after that they return the values that were
 * set.
 */
package tenx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import tenx.common.utils.email.EmailState;
import tenx.common.utils.s3.S3State;
import tenx.common.utils.sqs.S3MessageState;

public class RuntimeStateTest {

	@Test
	public void emailStateGuardsItsGettersUntilLocked() {
		EmailState state = new EmailState().setSubject("hello").setEmailBody("<p>hi</p>");
		// The setter refuses an empty subject at once with IllegalArgumentException, whether or
		// not the state is locked.
		assertThrows(IllegalArgumentException.class, () -> state.setSubject(""));
		assertThrows(IllegalStateException.class, state::getSubject);

		state.lock();
		assertEquals("hello", state.getSubject());
		assertEquals("<p>hi</p>", state.getEmailBody());
	}

	@Test
	public void s3StatesValidateAndLock() {
		S3State s3 = new S3State().setBucketName("bucket").setFileName("a.csv");
		s3.setFileSize(10);
		// A size of 10 was accepted just above and -1 is refused here, so the setter's check is on
		// the sign.
		assertThrows(IllegalArgumentException.class, () -> s3.setFileSize(-1));
		assertThrows(IllegalStateException.class, s3::getBucketName);
		s3.lock();
		assertEquals("bucket", s3.getBucketName());
		assertEquals(10, s3.getFileSize());

		S3MessageState msg = new S3MessageState().setBucketName("b").setFileName("f");
		msg.setMessage("body").setMessageId("id-1");
		// A null receipt handler is refused by the setter, before any lock.
		assertThrows(IllegalArgumentException.class, () -> msg.setReceiptHandler(null));
		assertThrows(IllegalStateException.class, msg::getFileName);
		msg.lock();
		assertEquals("f", msg.getFileName());
		assertEquals("body", msg.getMessage());
	}
}
