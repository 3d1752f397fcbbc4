/*
 * Stand-in for the image storage server (outside, can't be had): a msgpack-rpc server over TCP.
 * upload_image [isSuccess, type, imgBytes] stores the bytes in a folder under their SHA-1 and
 * answers [true, type, name]; delete_image [success, imgfile] removes the file and answers
 * [removed, imgfile].
 * Run: java -cp <msgpack-core jar> stubs/imagestore/ImageStoreServer.java <port> <folder>
 */
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

public class ImageStoreServer {
	static File dir;

	public static void main(String[] args) throws Exception {
		dir = new File(args[1]);
		dir.mkdirs();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("image store stand-in on port " + args[0] + ", folder " + dir);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void serve(Socket s) {
		try (Socket socket = s) {
			MessageUnpacker in = MessagePack.newDefaultUnpacker(socket.getInputStream());
			MessagePacker out = MessagePack.newDefaultPacker(socket.getOutputStream());
			while (in.hasNext()) {
				List<Value> req = in.unpackValue().asArrayValue().list();
				int msgid = req.get(1).asIntegerValue().asInt();
				String method = req.get(2).asStringValue().asString();
				List<Value> arg = req.get(3).asArrayValue().get(0).asArrayValue().list();
				out.packArrayHeader(4).packInt(1).packInt(msgid);
				if ("upload_image".equals(method)) {
					byte[] bytes = arg.get(2).asRawValue().asByteArray();
					String name = sha1(bytes);
					Files.write(new File(dir, name).toPath(), bytes);
					out.packNil().packArrayHeader(3).packBoolean(true).packInt(arg.get(1).asIntegerValue().asInt())
							.packString(name);
				} else if ("delete_image".equals(method)) {
					String name = arg.get(1).asRawValue().asString();
					boolean removed = new File(dir, name).delete();
					out.packNil().packArrayHeader(2).packBoolean(removed).packString(name);
				} else {
					out.packString("no such method: " + method).packNil();
				}
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String sha1(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
