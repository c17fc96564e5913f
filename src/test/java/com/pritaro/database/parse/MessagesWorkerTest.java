/*
 * Runs a private message through the messages worker with two users taking turns as the current
 * Parse user. The sender saves the message, then the receiver lists the inbox, counts the unread
 * messages and removes the message. Each inbox read goes through inbox(), which waits on a latch
 * and returns what the callback delivered.
 */
package com.pritaro.database.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.pritaro.listener.ApiCallbackMessageList;
import com.pritaro.listener.ApiCountCallback;
import com.pritaro.model.FLMessage;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MessagesWorkerTest extends WorkerTest {

	private List<FLMessage> inbox() throws Exception {
		// The slot holds either the list or the ParseException from the error branch. On an error
		// the cast below throws ClassCastException, which fails the test.
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		MessagesWorker.getInboxMessages(new ApiCallbackMessageList() {
			@Override
			public void onSuccessMessages(List<FLMessage> messageList) {
				result[0] = messageList;
				done.countDown();
			}

			@Override
			public void onErrorMessages(ParseException e) {
				result[0] = e;
				done.countDown();
			}
		});
		await(done);
		@SuppressWarnings("unchecked")
		List<FLMessage> messages = (List<FLMessage>) result[0];
		return messages;
	}

	/** A private message is sent, shows in the receiver's inbox as unread, and is deleted from there. */
	@Test
	public void messageIsSentListedCountedAndDeleted() throws Exception {
		ParseUser receiver = register("Receiver");
		// Logging out lets a second user be registered and become current, so the message is sent
		// from Sender.
		ParseUser.logOut();
		register("Sender");

		FLMessage message = new FLMessage();
		message.setFromUser(ParseUser.getCurrentUser());
		message.setToUser(receiver);
		message.setSubject("Your cat");
		message.setText("I saw it by the river");
		message.setUnread(true);
		message.setUuidString();
		final ParseException[] saveError = new ParseException[1];
		final CountDownLatch sent = new CountDownLatch(1);
		MessagesWorker.saveMessage(message.getParseObject(), new SaveCallback() {
			@Override
			public void done(ParseException e) {
				saveError[0] = e;
				sent.countDown();
			}
		});
		await(sent);
		// A null error means the save succeeded before the receiver reads anything.
		assertNull(saveError[0]);

		ParseUser.logOut();
		// The inbox and the unread count are read as the addressee.
		ParseUser.logIn(receiver.getUsername(), PASSWORD);
		List<FLMessage> inbox = inbox();
		assertEquals(1, inbox.size());
		assertEquals("Your cat", inbox.get(0).getSubject());

		// Starting at -1 means a failure branch, which leaves the value untouched, fails the check
		// below instead of passing it.
		final int[] unread = {-1};
		final CountDownLatch counted = new CountDownLatch(1);
		MessagesWorker.countInboxUnreadMessages(new ApiCountCallback() {
			@Override
			public void onSuccess(int count) {
				unread[0] = count;
				counted.countDown();
			}

			@Override
			public void onFailure(String errorMessage) {
				counted.countDown();
			}
		});
		await(counted);
		assertEquals(1, unread[0]);

		// The inbox's delete marks the message removed and saves it eventually.
		FLMessage shown = inbox.get(0);
		shown.setIsRemoved(true);
		shown.save();
		boolean gone = false;
		// The inbox is polled up to 100 times, 100 ms apart (about ten seconds), until it comes
		// back empty.
		for (int i = 0; i < 100 && !gone; i++) {
			Thread.sleep(100);
			gone = inbox().isEmpty();
		}
		assertTrue(gone);
	}
}
