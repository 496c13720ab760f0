package graph;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/*
* Builds DOT source line by line and renders it with Graphviz's dot program.
*/
public class GraphViz {
	
	private StringBuilder graph;
	
	public GraphViz() {
		graph = new StringBuilder();
	}
	
	public String start_graph() { return "digraph G {"; }
	public String end_graph() { return "}"; }
	
	public void addln(String line) {
		graph.append(line).append("\n");
	}
	
	// Getters
	public String getDotSource() { return graph.toString(); }
	
	// Renders the DOT source with the dot program at dotPath into the given image type (png, svg, ...),
	// using temporary files in tempDir. Returns the image bytes, or null if dot fails.
	public byte[] getGraph(String dotSource, String type, String dotPath, String tempDir) {
		File dotFile = null;
		File imageFile = null;
		try {
			dotFile = File.createTempFile("graph_", ".dot", new File(tempDir));
			imageFile = File.createTempFile("graph_", "." + type, new File(tempDir));
			Files.write(dotFile.toPath(), dotSource.getBytes(StandardCharsets.UTF_8));
			Process dot = new ProcessBuilder(dotPath, "-T" + type, dotFile.getAbsolutePath(), "-o", imageFile.getAbsolutePath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (dot.waitFor() != 0) {
				System.err.println("dot failed on " + dotFile.getAbsolutePath());
				return null;
			}
			return Files.readAllBytes(imageFile.toPath());
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (dotFile != null) dotFile.delete();
			if (imageFile != null) imageFile.delete();
		}
	}
	
	// Writes the image bytes to the file; nothing is written without an image.
	public void writeGraphToFile(byte[] img, File to) {
		if (img == null) {
			return;
		}
		try {
			Files.write(to.toPath(), img);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
